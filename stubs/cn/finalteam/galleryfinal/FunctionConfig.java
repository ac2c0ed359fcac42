// Stand-in for GalleryFinal's FunctionConfig (camera and gallery need a device), written for this
// app: the gallery's limit and the paths already picked.
package cn.finalteam.galleryfinal;

import java.util.ArrayList;
import java.util.List;

public class FunctionConfig {
    final int maxSize;
    final List<String> selected;

    private FunctionConfig(Builder builder) {
        maxSize = builder.maxSize;
        selected = builder.selected;
    }

    public static class Builder {
        private int maxSize = 9;
        private List<String> selected = new ArrayList<>();

        public Builder setMutiSelectMaxSize(int maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public Builder setSelected(List<String> selected) {
            this.selected = new ArrayList<>(selected);
            return this;
        }

        public FunctionConfig build() {
            return new FunctionConfig(this);
        }
    }
}
