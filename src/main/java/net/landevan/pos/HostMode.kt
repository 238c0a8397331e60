package net.landevan.pos

enum class HostMode {
    STANDALONE,
    SERVER,
    MOBILE
}
