/*
 * Provides a title bar view whose background colour, title colour and title size come from XML
 * attributes, each falling back to a library resource when absent. The three-argument constructor
 * reads these values, recycles the TypedArray and only then calls init(), which inflates the
 * layout into this FrameLayout and applies them. Callers set the title and background later and
 * wire the back button through getIvBack().
 */
package com.velnetor.walletpaylib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetor.walletpaylib.R;

public class TitleBar extends FrameLayout {
    private RelativeLayout rootStatusbar;
    private ImageView iv_back;
    private TextView tv_title;

    private int backgroundColor;
    private int textColor;
    private int textsize;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors delegate here with null attributes and style 0, so every creation
     * path reads the attributes in the same way.
     */
    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Jrmf_Wp_TitleBar, defStyle, 0);

        backgroundColor = typedArray.getColor(R.styleable.Jrmf_Wp_TitleBar_wp_backgroud, context.getResources().getColor(R.color.jrmf_wp_title_bar_color));
        textColor = typedArray.getColor(R.styleable.Jrmf_Wp_TitleBar_wp_title_color, context.getResources().getColor(R.color.jrmf_b_white));
        textsize = typedArray.getDimensionPixelSize(R.styleable.Jrmf_Wp_TitleBar_wp_title_size, context.getResources().getDimensionPixelSize(R.dimen.jrmf_b_title_bar_text_size));
        typedArray.recycle();
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated layout directly to the title bar, so the
        // returned view is this FrameLayout itself.
        View inflate = View.inflate(getContext(), R.layout.jrmf_wp_title_bar, this);
        rootStatusbar = (RelativeLayout) inflate.findViewById(R.id.rootStatusbar);
        rootStatusbar.setBackgroundColor(backgroundColor);
        iv_back = (ImageView) inflate.findViewById(R.id.iv_back);
        tv_title = (TextView) inflate.findViewById(R.id.tv_title);
        // getDimensionPixelSize already converted the size to pixels, so it is applied in pixel
        // units to avoid scaling it a second time.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        tv_title.setTextColor(textColor);
    }

    /**
     * No click handling is attached to the back icon here; the caller must add its own listener.
     */
    public ImageView getIvBack() {
        return iv_back;
    }

    /**
     * Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
     * IllegalArgumentException for an unrecognised string.
     */
    public void setBackGround(String color) {
        rootStatusbar.setBackgroundColor(Color.parseColor(color));
    }

    public void setBackGround(int color) {
        rootStatusbar.setBackgroundColor(color);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }
}
