// Stand-in for AppIntro (com.github.paolorotolo.appintro.AppIntro2Fragment): a slide laid out as
// AppIntroFragment's.
package com.github.paolorotolo.appintro;

public class AppIntro2Fragment extends AppIntroFragment {

    public static AppIntro2Fragment newInstance(CharSequence title, String titleTypeface,
                                                CharSequence description, String descTypeface,
                                                int imageDrawable, int bgColor, int titleColor, int descColor) {
        return arguments(new AppIntro2Fragment(), title, titleTypeface, description, descTypeface,
                imageDrawable, bgColor, titleColor, descColor);
    }
}
