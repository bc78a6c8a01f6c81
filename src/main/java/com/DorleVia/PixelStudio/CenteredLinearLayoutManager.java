/*
 * Lays items out horizontally with equal left and right padding, so the first and last items can
 * scroll to the middle of the viewport.
 */
package com.DorleVia.PixelStudio;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class CenteredLinearLayoutManager extends LinearLayoutManager
{
  public int viewportWidth;
  public int itemWidth;

  public CenteredLinearLayoutManager(Context context, int viewportWidth, int itemWidth)
  {
    super(context, VERTICAL, false);

    this.viewportWidth = viewportWidth;
    this.itemWidth = itemWidth;

    setOrientation(HORIZONTAL);
  }

  @Override
  public int getPaddingLeft()
  {
    // Half the viewport minus half an item; a viewport of 1080 and an item of 200 give 540 - 100 =
    // 440.
    return Math.round(viewportWidth / 2.0f - itemWidth / 2.0f);
  }

  @Override
  public int getPaddingRight()
  {
    return getPaddingLeft();
  }
}
