/*
 * Immutable event with an integer type and an integer argument that defaults to zero.
 */
package cn.privenex.sdk.common.eventbus;

public class EventMsg {
    public final int type;
    public final int arg;

    public EventMsg(int type) {
        this(type, 0);
    }

    public EventMsg(int type, int arg) {
        this.type = type;
        this.arg = arg;
    }
}
