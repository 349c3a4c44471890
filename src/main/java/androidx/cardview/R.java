package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int Base_CardView = 2131820562;
        public static final int CardView = 2131820746;
        public static final int CardView_Dark = 2131820747;
        public static final int CardView_Light = 2131820748;

        private style() {
        }
    }

    public static final class styleable {
        public static final int CardView_android_minHeight;
        public static final int CardView_android_minWidth;
        public static final int CardView_cardBackgroundColor;
        public static final int CardView_cardCornerRadius;
        public static final int CardView_cardElevation;
        public static final int CardView_cardMaxElevation;
        public static final int CardView_cardPreventCornerOverlap;
        public static final int CardView_cardUseCompatPadding;
        public static final int CardView_contentPadding;
        public static final int CardView_contentPaddingBottom;
        public static final int CardView_contentPaddingLeft;
        public static final int CardView_contentPaddingRight;
        public static final int CardView_contentPaddingTop;
        public static final int[] CardView = {android.R.attr.minWidth, android.R.attr.minHeight, attr.cardBackgroundColor, attr.cardCornerRadius, attr.cardElevation, attr.cardMaxElevation, attr.cardPreventCornerOverlap, attr.cardUseCompatPadding, attr.contentPadding, attr.contentPaddingBottom, attr.contentPaddingLeft, attr.contentPaddingRight, attr.contentPaddingTop};

        private styleable() {
        }

        static {
            CardView_android_minWidth = 0;
            CardView_android_minHeight = 1;
            CardView_cardBackgroundColor = 2;
            CardView_cardCornerRadius = 3;
            CardView_cardElevation = 4;
            CardView_cardMaxElevation = 5;
            CardView_cardPreventCornerOverlap = 6;
            CardView_cardUseCompatPadding = 7;
            CardView_contentPadding = 8;
            CardView_contentPaddingBottom = 9;
            CardView_contentPaddingLeft = 10;
            CardView_contentPaddingRight = 11;
            CardView_contentPaddingTop = 12;
        }
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131165264;
        public static final int cardview_default_elevation = 2131165265;
        public static final int cardview_default_radius = 2131165266;

        private dimen() {
        }
    }

    public static final class color {
        public static final int cardview_dark_background = 2131099689;
        public static final int cardview_light_background = 2131099690;
        public static final int cardview_shadow_end_color = 2131099691;
        public static final int cardview_shadow_start_color = 2131099692;

        private color() {
        }
    }

    public static final class attr {
        public static final int cardBackgroundColor = 2130968666;
        public static final int cardCornerRadius = 2130968667;
        public static final int cardElevation = 2130968668;
        public static final int cardMaxElevation = 2130968669;
        public static final int cardPreventCornerOverlap = 2130968670;
        public static final int cardUseCompatPadding = 2130968671;
        public static final int cardViewStyle = 2130968672;
        public static final int contentPadding = 2130968731;
        public static final int contentPaddingBottom = 2130968732;
        public static final int contentPaddingLeft = 2130968733;
        public static final int contentPaddingRight = 2130968734;
        public static final int contentPaddingTop = 2130968735;

        private attr() {
        }
    }
}
