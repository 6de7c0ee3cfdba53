/*
 * Inflates a fixed layout holding an ImageView and a TextView, fills them from the itv_icon and
 * itv_text attributes, and sets a selectable background as the foreground.
 */
package com.selridor.silk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selridor.silk.R;
import com.selridor.silk.util.AndroidUtils;

/**
 * Image with text.
 */
public class ImageTextView extends FrameLayout {

  private final ImageView icon;
  private final TextView text;

  public ImageTextView(@NonNull Context context) {
    this(context, null);
  }

  public ImageTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ImageTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Inflation must come first, since the findViewById calls below need the children with ids
    // icon and text.
    inflate(context, R.layout.linear_image_text_item, this);

    icon = findViewById(R.id.icon);
    text = findViewById(R.id.text);

    // attrs may be null from the shorter constructors; a missing attribute yields a null drawable
    // or text, which leaves that child empty.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
    icon.setImageDrawable(a.getDrawable(R.styleable.ImageTextView_itv_icon));
    text.setText(a.getText(R.styleable.ImageTextView_itv_text));
    a.recycle();

    setForeground(AndroidUtils.getSelectableBackground(context));
  }

}
