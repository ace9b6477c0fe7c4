/*
 * An AppCompatEditText whose extra members add nothing: PasteListener declares no methods, and
 * onTextContextMenuItem only passes through to the superclass.
 */
package com.ralrilor.app.ivideo.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditText extends AppCompatEditText {

  public interface PasteListener {
  }

  public CustomEditText(Context context) {
    super(context);
  }

  public CustomEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * The listener is not stored, so passing one has no effect.
   */
  public void setPasteListener(PasteListener pasteListener) {
  }

  @Override
  public boolean onTextContextMenuItem(int id) {
    return super.onTextContextMenuItem(id);
  }
}
