package net.landevan.pos.common;

public final class R {
    private R() {
    }
}
