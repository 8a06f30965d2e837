/*
 * Declares an empty final class that holds no state and defines no behavior.
 */
package cn.pelvibex.ximo.frame.play.palyer.listenpoem;

public final class ListenPoemMiscHolder {
}
