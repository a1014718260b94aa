/*
 * Part of the picture picker replacement (see ImagePickerActivity): the picker's settings. Only the
 * selection limit is used; this replacement draws no tabs or camera button, so colours are ignored.
 */
package nl.changer.polypicker;

public class Config {
    final int selectionLimit;

    private Config(Builder builder) {
        selectionLimit = builder.selectionLimit;
    }

    public static class Builder {
        private int selectionLimit = Integer.MAX_VALUE;

        public Builder setTabBackgroundColor(int color) {
            return this;
        }

        public Builder setTabSelectionIndicatorColor(int color) {
            return this;
        }

        public Builder setCameraButtonColor(int color) {
            return this;
        }

        public Builder setSelectionLimit(int limit) {
            selectionLimit = limit;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
