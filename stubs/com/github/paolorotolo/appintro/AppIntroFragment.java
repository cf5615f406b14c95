// Stand-in for AppIntro (com.github.paolorotolo.appintro.AppIntroFragment): one intro slide with a
// title, an image and a description on a background colour.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class AppIntroFragment extends Fragment {

    public static AppIntroFragment newInstance(CharSequence title, String titleTypeface,
                                               CharSequence description, String descTypeface,
                                               int imageDrawable, int bgColor, int titleColor, int descColor) {
        return arguments(new AppIntroFragment(), title, titleTypeface, description, descTypeface,
                imageDrawable, bgColor, titleColor, descColor);
    }

    static <T extends Fragment> T arguments(T slide, CharSequence title, String titleTypeface,
                                            CharSequence description, String descTypeface,
                                            int imageDrawable, int bgColor, int titleColor, int descColor) {
        Bundle args = new Bundle();
        args.putCharSequence("title", title);
        args.putString("titleTypeface", titleTypeface);
        args.putCharSequence("desc", description);
        args.putString("descTypeface", descTypeface);
        args.putInt("drawable", imageDrawable);
        args.putInt("bgColor", bgColor);
        args.putInt("titleColor", titleColor);
        args.putInt("descColor", descColor);
        slide.setArguments(args);
        return slide;
    }

    int getDefaultBackgroundColor() {
        return getArguments().getInt("bgColor");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 160);
        layout.setBackgroundColor(args.getInt("bgColor"));
        layout.addView(text(args.getCharSequence("title"), args.getString("titleTypeface"), args.getInt("titleColor"), 26));
        ImageView image = new ImageView(getContext());
        image.setImageResource(args.getInt("drawable"));
        layout.addView(image, new LinearLayout.LayoutParams(480, 480));
        layout.addView(text(args.getCharSequence("desc"), args.getString("descTypeface"), args.getInt("descColor"), 16));
        return layout;
    }

    private TextView text(CharSequence text, String typeface, int color, int sizeSp) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        // Colour 0 keeps the library's default, white.
        view.setTextColor(color != 0 ? color : Color.WHITE);
        if (typeface != null) {
            // Here the name is passed to Typeface.create as a font family name; AppIntro loads it
            // as the path of a font file in the app's assets.
            view.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
        }
        return view;
    }
}
