/*
 * Holds the title rows that the widget's category and account picker pages put at their top, as
 * composable lambdas kept in fields so each page reuses one instance. Each row is laid out left to
 * right: a 24dp tappable box holding the back arrow, a 12dp gap, then a one-line title. Arrow and
 * title are both tinted with the theme's onSurface color, so they change together with the theme.
 */
package com.obdetia.feature.quicktransaction

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.RowScope
import androidx.glance.layout.Spacer
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle

/**
 * Header rows of the picker pages, each with a back button that returns to the calculator.
 */
object ComposableSingletons {
  /**
   * The 20dp arrow sits centred in a 24dp box, so the tap area reaches 2dp past the drawn icon on
   * each side.
   */
  internal val categoryBackIcon: @Composable () -> Unit = {
      Image(
      provider=ImageProvider(
        resId=R.drawable.ic_arrow_back
      ), 
      contentDescription="Back", 
      modifier=GlanceModifier.size(
        20.dp
      ), 
      colorFilter=ColorFilter.tint(
        colorProvider=GlanceTheme.colors.onSurface
      )
    )
  }
  /**
   * Because the receiver is RowScope, this lambda can only be called inside a Row. The tap runs
   * BackToCalculatorAction with an empty parameter set, so that action gets no data from the
   * header.
   */
  internal val categoryPickerHeader: @Composable RowScope.() -> Unit = {
      Box(
      modifier=GlanceModifier.size(
        24.dp
      ).clickable(
        onClick=actionRunCallback<BackToCalculatorAction>(
          actionParametersOf(
          )
        )
      ), 
      content=categoryBackIcon, 
      contentAlignment=Alignment.Center
    )
    
    Spacer(
      modifier=GlanceModifier.width(
        12.dp
      )
    )
    
    Text(
      text="Select Category", 
      style=TextStyle(
        fontWeight=FontWeight.Medium, 
        fontSize=16.sp, 
        color=GlanceTheme.colors.onSurface
      ), 
      maxLines=1
    )
  }
  /**
   * This is a separate value from categoryBackIcon, so changing one arrow does not change the
   * other.
   */
  internal val accountBackIcon: @Composable () -> Unit = {
      Image(
      provider=ImageProvider(
        resId=R.drawable.ic_arrow_back
      ), 
      contentDescription="Back", 
      modifier=GlanceModifier.size(
        20.dp
      ), 
      colorFilter=ColorFilter.tint(
        colorProvider=GlanceTheme.colors.onSurface
      )
    )
  }
  /**
   * This matches categoryPickerHeader except for the title text and the arrow lambda it places in
   * the box.
   */
  internal val accountPickerHeader: @Composable RowScope.() -> Unit = {
      Box(
      modifier=GlanceModifier.size(
        24.dp
      ).clickable(
        onClick=actionRunCallback<BackToCalculatorAction>(
          actionParametersOf(
          )
        )
      ), 
      content=accountBackIcon, 
      contentAlignment=Alignment.Center
    )
    
    Spacer(
      modifier=GlanceModifier.width(
        12.dp
      )
    )
    
    Text(
      text="Select Account", 
      style=TextStyle(
        fontWeight=FontWeight.Medium, 
        fontSize=16.sp, 
        color=GlanceTheme.colors.onSurface
      ), 
      maxLines=1
    )
  }
}
