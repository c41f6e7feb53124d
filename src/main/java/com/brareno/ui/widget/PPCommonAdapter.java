/*
 * Binds PPCommonBaseItem rows to a row layout showing an icon, a top line and a bottom line. The
 * default layout is pp_row_common. Child views are cached in a Tag holder stored on the row view
 * the first time it is bound. Subclasses override showArrow and showBottom to hide the arrow or
 * the bottom line. Icons can arrive later through a PPImage callback.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.widget.image.PPImage;
import com.brareno.ui.widget.image.PPImageCallback;

public class PPCommonAdapter<T extends PPCommonBaseItem> extends PPCommonBaseAdapter<T>{
  
  public PPCommonAdapter(Context context) {
    this(context, ResourceUtil.get_layout("pp_row_common"));
  }

  public PPCommonAdapter(Context context, int layout) {
    super(context, layout);
  }
  
  @Override
  protected void setItemContent(final int position, View convertView, T curItem) {

    Tag tag = getTagFromView(convertView);

    final PPImage icon = curItem.getIcon();
    // With no icon, the image view is hidden only when it holds no drawable. Its pressed state
    // still follows the row.
    if (icon == null) {
      if (tag.imageView.getDrawable() == null) {
        tag.imageView.setVisibility(View.GONE);
      }
      tag.imageView.setPressed(convertView.isPressed());
    } else {
      final ImageView iv = tag.imageView;
      iv.setVisibility(View.VISIBLE);
      // The icon is stored as the view's tag so the callback can tell whether a recycled row now
      // shows another item.
      iv.setTag(icon);
      BitmapDrawable bg = icon.getIcon(new PPImageCallback() {
        private final PPImage cbIcon = icon;    
        public void onImageLoaded(BitmapDrawable d) {          
          // The loaded drawable is applied only if the view still shows the same icon (identity
          // check) and this is not row 0. Otherwise the adapter asks for a redraw.
          if (cbIcon == iv.getTag() && position != 0)
            iv.setBackgroundDrawable(d);
          else
            requestInvalidate();
        }
      });
      // The drawable returned directly by getIcon is applied now, with dithering off. The callback
      // may replace it later.
      bg.setDither(false);
      tag.imageView.setBackgroundDrawable(bg);
    }

    if (curItem.getTopString() == null) {
      tag.textViewTop.setVisibility(View.GONE);
    } else {
      tag.textViewTop.setVisibility(View.VISIBLE);
      tag.textViewTop.setText(curItem.getTopString());
    }

    // Hidden when the subclass turns the bottom line off or the item has no bottom string.
    if (showBottom() && curItem.getBottomString(getContext()) != null) {
      tag.textViewBottom.setVisibility(View.VISIBLE);
      tag.textViewBottom.setText(curItem.getBottomString(getContext()));
    } else {
      tag.textViewBottom.setVisibility(View.GONE);
    }
  }

  protected boolean showArrow() {return true;}

  protected boolean showBottom() {return true;}

  /**
   * The arrow is hidden and the row disabled only once, when the holder is first created for that
   * view.
   */
  protected Tag getTagFromView(View convertView) {
    Tag tag = (Tag) convertView.getTag();
    if (tag == null) {
      tag = new Tag(convertView);
      convertView.setTag(tag);
      if (!showArrow()) {
        View v = convertView.findViewById(ResourceUtil.get_id("pp_row_arrow"));
        convertView.setEnabled(false);
        if (v != null)
          v.setVisibility(View.GONE);
      }
    }
    return tag;
  }

  public static class Tag {
    public final ImageView imageView;
    public final TextView textViewTop;
    public final TextView textViewBottom;

    public Tag(View v) {
      imageView      = (ImageView) v.findViewById(ResourceUtil.get_id("pp_image"));
      textViewTop    = (TextView)  v.findViewById(ResourceUtil.get_id("pp_name"));
      textViewBottom = (TextView)  v.findViewById(ResourceUtil.get_id("pp_lastplayed"));   
    }
  }

}
