// Stand-in for the Fragmentation library (me.yokeyword.fragmentation), not served by any registry:
// the global builder. There is no debug stack view here, so the settings are only kept.
package me.yokeyword.fragmentation;

public class Fragmentation {

    public static final int BUBBLE = 2;

    private static Fragmentation instance;
    int stackViewMode;
    ExceptionHandler handler;

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public interface ExceptionHandler {
        void onException(Exception e);
    }

    public static class FragmentationBuilder {
        private final Fragmentation fragmentation = new Fragmentation();

        public FragmentationBuilder stackViewMode(int mode) {
            fragmentation.stackViewMode = mode;
            return this;
        }

        public FragmentationBuilder handleException(ExceptionHandler handler) {
            // Only stored here, while the library hands this handler the exceptions it catches in
            // fragment transactions.
            fragmentation.handler = handler;
            return this;
        }

        public Fragmentation install() {
            instance = fragmentation;
            return instance;
        }
    }
}
