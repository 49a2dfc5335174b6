/*
 * Maps one layout, a LinearLayout root with one required TextView, onto a holder with a typed
 * field. The inflate methods create the views and call bind, which looks up the text view by ID
 * and either builds the holder or throws with the missing resource name.
 */
package com.lansadex.baseproject.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lansadex.baseproject.R;

public final class ComzhiketmxjcomZhikeTmxjYslvjy24ActivityTianab1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTextQjlzms;

  private ComzhiketmxjcomZhikeTmxjYslvjy24ActivityTianab1Binding(@NonNull LinearLayout rootView,
      @NonNull TextView tvTextQjlzms) {
    this.rootView = rootView;
    this.tvTextQjlzms = tvTextQjlzms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComzhiketmxjcomZhikeTmxjYslvjy24ActivityTianab1Binding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the result is a detached view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComzhiketmxjcomZhikeTmxjYslvjy24ActivityTianab1Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return this layout's root instead of parent, while parent still
    // supplies layout parameters.
    View root = inflater.inflate(R.layout.comzhiketmxjcom_zhike_tmxj_yslvjy24_activity_tianab1, parent, false);
    if (attachToParent) {
      // Attaching needs a non-null parent; a null one throws from addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComzhiketmxjcomZhikeTmxjYslvjy24ActivityTianab1Binding bind(@NonNull View rootView) {
    // Throws with the resource name when the required child view is missing.
    int id;
    missingId: {
      id = R.id.tv_text_qjlzms;
      TextView tvTextQjlzms = ViewBindings.findChildViewById(rootView, id);
      if (tvTextQjlzms == null) {
        // The labeled break skips the constructor and falls to the exception path.
        break missingId;
      }

      // Requires the root to be a LinearLayout, or a ClassCastException is thrown.
      return new ComzhiketmxjcomZhikeTmxjYslvjy24ActivityTianab1Binding((LinearLayout) rootView,
          tvTextQjlzms);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
