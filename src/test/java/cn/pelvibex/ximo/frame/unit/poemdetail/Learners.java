package cn.pelvibex.ximo.frame.unit.poemdetail;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.storage.UserSession;

import cn.pelvibex.ximo.AppHost;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.Paid;

/**
 * For the poem-learning tests: a learner made a member, and the main looper run while the
 * speech stand-ins speak (one callback every 100 ms) and the screens' recording timers tick (real
 * seconds).
 */
public final class Learners {

    private Learners() {
    }

    /**
     * Makes the signed-in learner a member with server.Paid (the stand-ins take no payment) and
     * signs in again, so that the app sees it.
     */
    public static void becomeMember() {
        String mobile = UserSession.getUserInfo().getMobile();
        Paid.vip(AppHost.server(), mobile);
        AppHost.smsLogIn(mobile);
    }

    /**
     * Taps as a learner does while a screen still loads (a tap then only shows the loading dialog)
     * until the tap has acted.
     */
    public static void tapUntil(View view, BooleanSupplier done) {
        AppHost.idleUntil(() -> {
            if (!done.getAsBoolean()) {
                view.performClick();
            }
            return done.getAsBoolean();
        });
    }

    /** Moves the clock on in steps of 100 ms until the condition holds (at most 30 s of real time). */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
