/*
 * Binds SetBabyInfoAty's annotated views and click handlers to its layout through ButterKnife.
 * inject looks up each view by resource id and casts four of them into the activity's fields. It
 * also attaches debounced click listeners to four views, and each listener calls back into the
 * activity. reset later clears only the field references.
 */
package com.syrarex.kidproject.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.syrarex.kidproject.R;

public class SetBabyInfoAty$$ViewInjector<T extends SetBabyInfoAty> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView fails with the quoted description if the id is absent from the source,
   * so a layout lacking one of these ids stops injection at that view. The head image view serves
   * twice: it fills mImgHead and also triggers chooseImgHead.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edtSetBabyinfoNickname, "field 'edtNickName'");
    target.edtNickName = finder.castView(view, R.id.edtSetBabyinfoNickname, "field 'edtNickName'");
    view = finder.findRequiredView(source, R.id.setbabyinfo_tv_grade, "field 'tvGrade'");
    target.tvGrade = finder.castView(view, R.id.setbabyinfo_tv_grade, "field 'tvGrade'");
    view = finder.findRequiredView(source, R.id.setbabyinfo_tv_birthday, "field 'tvBirthday'");
    target.tvBirthday = finder.castView(view, R.id.setbabyinfo_tv_birthday, "field 'tvBirthday'");
    view = finder.findRequiredView(source, R.id.img_head, "field 'mImgHead' and method 'chooseImgHead'");
    target.mImgHead = finder.castView(view, R.id.img_head, "field 'mImgHead'");
    // The debouncing listener drops any click that arrives before the re-enable step it posts to
    // the main thread has run, so a quick double tap calls the target method once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.chooseImgHead();
        }
      });
    view = finder.findRequiredView(source, R.id.setBabyinfoBirthdaylayout, "method 'setBirthday'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.setBirthday();
        }
      });
    view = finder.findRequiredView(source, R.id.setBabyinfoGradelayout, "method 'setGrade'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.setGrade();
        }
      });
    view = finder.findRequiredView(source, R.id.btnSetBabyinfoSave, "method 'save'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.save();
        }
      });
  }

  /**
   * Only the four fields are nulled; the click listeners stay attached to the views.
   */
  @Override public void reset(T target) {
    target.edtNickName = null;
    target.tvGrade = null;
    target.tvBirthday = null;
    target.mImgHead = null;
  }
}
