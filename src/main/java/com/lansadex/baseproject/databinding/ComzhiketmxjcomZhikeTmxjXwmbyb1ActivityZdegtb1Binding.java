/*
 * Binds one layout, a LinearLayout root with a single TextView child, to a holder with typed
 * fields. The two inflate methods build the view tree and call bind; bind looks up the TextView by
 * ID and either returns the holder or throws naming the missing ID.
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

public final class ComzhiketmxjcomZhikeTmxjXwmbyb1ActivityZdegtb1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTextNfvdcx;

  private ComzhiketmxjcomZhikeTmxjXwmbyb1ActivityZdegtb1Binding(@NonNull LinearLayout rootView,
      @NonNull TextView tvTextNfvdcx) {
    this.rootView = rootView;
    this.tvTextNfvdcx = tvTextNfvdcx;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ComzhiketmxjcomZhikeTmxjXwmbyb1ActivityZdegtb1Binding inflate(
      @NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attach, so the caller gets a detached tree
    // whose root ignores its layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ComzhiketmxjcomZhikeTmxjXwmbyb1ActivityZdegtb1Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout's root, which bind
    // needs, while parent still provides layout parameters.
    View root = inflater.inflate(R.layout.comzhiketmxjcom_zhike_tmxj_xwmbyb1_activity_zdegtb1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ComzhiketmxjcomZhikeTmxjXwmbyb1ActivityZdegtb1Binding bind(@NonNull View rootView) {
    // Throws with the resource name when the required child view is missing.
    int id;
    missingId: {
      id = R.id.tv_text_nfvdcx;
      TextView tvTextNfvdcx = ViewBindings.findChildViewById(rootView, id);
      if (tvTextNfvdcx == null) {
        // Jumping out of the labeled block bypasses the return and leads to the error below.
        break missingId;
      }

      return new ComzhiketmxjcomZhikeTmxjXwmbyb1ActivityZdegtb1Binding((LinearLayout) rootView,
          tvTextNfvdcx);
    }
    // The resource name, rather than the bare integer, is put into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
