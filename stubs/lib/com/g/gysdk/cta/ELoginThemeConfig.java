// Stand-in for the one-key login SDK com.g.gysdk (not served by any registry): the look of the SDK's
// authorisation page. The stand-in opens no such page (GYManager.eAccountLogin answers at once), so
// the values are only kept here.
package com.g.gysdk.cta;

public class ELoginThemeConfig {
    private final Builder builder;

    private ELoginThemeConfig(Builder builder) {
        this.builder = builder;
    }

    public static class Builder {
        private String authBGImgPath;
        private int statusBarColor, statusBarBgColor;
        private boolean statusBarLightColor;
        private int navColor, navHeight;
        private boolean navTransparent, navHidden;
        private String logoImgPath;
        private int logoWidth, logoHeight, logoOffsetY, logoOffsetBottomY, logoOffsetX;
        private boolean logoHidden;
        private int privacyLayoutWidth, privacyOffsetY, privacyOffsetBottomY, privacyOffsetX;
        private String privacyTextViewTv1, privacyTextViewTv2, privacyTextViewTv3, privacyTextViewTv4;
        private String unCheckedImgPath, checkedImgPath;
        private boolean privacyState;
        private int privacyCheckBoxWidth, privacyCheckBoxHeight;
        private int privacyBaseColor, privacyClauseColor, privacyClauseSize;
        private String clauseNameOne, clauseUrlOne, clauseNameTwo, clauseUrlTwo, clauseNameThree, clauseUrlThree;
        private String privacyUnCheckedToastText;

        public Builder setAuthBGImgPath(String authBGImgPath) {
            this.authBGImgPath = authBGImgPath;
            return this;
        }

        public Builder setStatusBar(int statusBarColor, int bgColor, boolean isLightColor) {
            this.statusBarColor = statusBarColor;
            this.statusBarBgColor = bgColor;
            this.statusBarLightColor = isLightColor;
            return this;
        }

        public Builder setAuthNavLayout(int navColor, int authNavHeight, boolean authNavTransparent, boolean authNavGone) {
            this.navColor = navColor;
            this.navHeight = authNavHeight;
            this.navTransparent = authNavTransparent;
            this.navHidden = authNavGone;
            return this;
        }

        public Builder setLogoImgView(String logoImgPath, int logoWidth, int logoHeight, boolean logoHidden,
                                      int logoOffsetY, int logoOffsetY_B, int logoOffsetX) {
            this.logoImgPath = logoImgPath;
            this.logoWidth = logoWidth;
            this.logoHeight = logoHeight;
            this.logoHidden = logoHidden;
            this.logoOffsetY = logoOffsetY;
            this.logoOffsetBottomY = logoOffsetY_B;
            this.logoOffsetX = logoOffsetX;
            return this;
        }

        public Builder setPrivacyLayout(int privacyLayoutWidth, int privacyOffsetY, int privacyOffsetY_B, int privacyOffsetX) {
            this.privacyLayoutWidth = privacyLayoutWidth;
            this.privacyOffsetY = privacyOffsetY;
            this.privacyOffsetBottomY = privacyOffsetY_B;
            this.privacyOffsetX = privacyOffsetX;
            return this;
        }

        public Builder setPrivacyTextView(String tv1, String tv2, String tv3, String tv4) {
            this.privacyTextViewTv1 = tv1;
            this.privacyTextViewTv2 = tv2;
            this.privacyTextViewTv3 = tv3;
            this.privacyTextViewTv4 = tv4;
            return this;
        }

        public Builder setPrivacyCheckBox(String unCheckedImgPath, String checkedImgPath, boolean privacyState,
                                          int width, int height) {
            this.unCheckedImgPath = unCheckedImgPath;
            this.checkedImgPath = checkedImgPath;
            this.privacyState = privacyState;
            this.privacyCheckBoxWidth = width;
            this.privacyCheckBoxHeight = height;
            return this;
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int privacyClauseSize) {
            this.privacyBaseColor = baseColor;
            this.privacyClauseColor = clauseColor;
            this.privacyClauseSize = privacyClauseSize;
            return this;
        }

        public Builder setPrivacyClauseText(String clauseNameOne, String clauseUrlOne, String clauseNameTwo,
                                            String clauseUrlTwo, String clauseNameThree, String clauseUrlThree) {
            this.clauseNameOne = clauseNameOne;
            this.clauseUrlOne = clauseUrlOne;
            this.clauseNameTwo = clauseNameTwo;
            this.clauseUrlTwo = clauseUrlTwo;
            this.clauseNameThree = clauseNameThree;
            this.clauseUrlThree = clauseUrlThree;
            return this;
        }

        public Builder setPrivacyUnCheckedToastText(String privacyUnCheckedToastText) {
            this.privacyUnCheckedToastText = privacyUnCheckedToastText;
            return this;
        }

        public ELoginThemeConfig build() {
            return new ELoginThemeConfig(this);
        }
    }
}
