package server;

/** Test-only: makes a seeded user a VIP in the server stand-in, which itself never takes a payment. */
public final class Paid {

    private Paid() {
    }

    public static void vip(StubServer server, String mobile) {
        server.store.userByField("mobile", mobile).put("expire_time", "2099-12-31 23:59:59");
    }
}
