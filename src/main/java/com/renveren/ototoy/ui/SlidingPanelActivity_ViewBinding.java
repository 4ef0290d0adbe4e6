/*
 * Wires eight click handlers of a SlidingPanelActivity to views found under a root view, using
 * ButterKnife's Unbinder contract. The constructor looks up each view by id, keeps it in a field,
 * and sets a debouncing listener that passes the click to the matching target method. Where that
 * method takes a typed parameter, the clicked view is cast first. unbind must run at most once,
 * after construction; it drops the target and clears every listener and view field.
 */
package com.renveren.ototoy.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.renveren.ototoy.OTLoopButton;
import com.renveren.ototoy.R;

public class SlidingPanelActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, so a null here marks bindings that were already
   * cleared.
   */
  private SlidingPanelActivity target;

  private View view2131362151;

  private View view2131362202;

  private View view2131362104;

  private View view2131362103;

  private View view2131362105;

  private View view2131362106;

  private View view2131362102;

  private View view2131362205;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's whole window
   * can be found.
   */
  public SlidingPanelActivity_ViewBinding(SlidingPanelActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SlidingPanelActivity_ViewBinding(final SlidingPanelActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails at bind time if the layout lacks this id; the description string
    // names the handler in that error.
    view = Utils.findRequiredView(source, R.id.playPauseButton, "method 'onClickPlayPauseButton'");
    view2131362151 = view;
    // DebouncingOnClickListener ignores further clicks, on this or any other such listener, until
    // a posted reset runs, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam checks that the clicked view is a ToggleButton and otherwise fails with a
        // message naming doClick and onClickPlayPauseButton.
        target.onClickPlayPauseButton(Utils.castParam(p0, "doClick", 0, "onClickPlayPauseButton", 0, ToggleButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.showArticleButton, "method 'onClickShowArticleButton'");
    view2131362202 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowArticleButton(Utils.castParam(p0, "doClick", 0, "onClickShowArticleButton", 0, Button.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.musicPlayerPlayPauseButton, "method 'onClickMusicPlayerPlayPauseButton'");
    view2131362104 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMusicPlayerPlayPauseButton(Utils.castParam(p0, "doClick", 0, "onClickMusicPlayerPlayPauseButton", 0, ToggleButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.musicPlayerNextButton, "method 'onClickMusicPlayerNextButton'");
    view2131362103 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The next and previous handlers take no argument, so no cast is needed.
        target.onClickMusicPlayerNextButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.musicPlayerPrevButton, "method 'onClickMusicPlayerPrevButton'");
    view2131362105 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMusicPlayerPrevButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.musicPlayerShuffleButton, "method 'onClickMusicPlayerShuffleButton'");
    view2131362106 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMusicPlayerShuffleButton(Utils.castParam(p0, "doClick", 0, "onClickMusicPlayerShuffleButton", 0, ToggleButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.musicPlayerLoopButton, "method 'onClickMusicPlayerLoopButton'");
    view2131362102 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The loop button is cast to the app's own OTLoopButton class rather than a ToggleButton.
        target.onClickMusicPlayerLoopButton(Utils.castParam(p0, "doClick", 0, "onClickMusicPlayerLoopButton", 0, OTLoopButton.class));
      }
    });
    view = Utils.findRequiredView(source, R.id.showQueueButton, "method 'onClickShowQueueButton'");
    view2131362205 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowQueueButton(Utils.castParam(p0, "doClick", 0, "onClickShowQueueButton", 0, ToggleButton.class));
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call throws instead of dereferencing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener captures the target, so clearing them keeps the views from holding the
    // activity after unbind.
    view2131362151.setOnClickListener(null);
    view2131362151 = null;
    view2131362202.setOnClickListener(null);
    view2131362202 = null;
    view2131362104.setOnClickListener(null);
    view2131362104 = null;
    view2131362103.setOnClickListener(null);
    view2131362103 = null;
    view2131362105.setOnClickListener(null);
    view2131362105 = null;
    view2131362106.setOnClickListener(null);
    view2131362106 = null;
    view2131362102.setOnClickListener(null);
    view2131362102 = null;
    view2131362205.setOnClickListener(null);
    view2131362205 = null;
  }
}
