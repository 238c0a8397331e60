package go.alsaria.gojni;

public final class R {
    private R() {
    }
}
