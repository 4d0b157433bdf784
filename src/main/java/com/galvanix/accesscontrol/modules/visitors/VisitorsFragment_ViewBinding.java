/*
 * Connects VisitorsFragment's view fields to views in the inflated layout, and routes clicks on
 * the floating button and the add button, plus text changes in the search field, to the fragment's
 * handler methods. The constructor finds each required view by id and casts it to the field's
 * type, failing when a view is missing. unbind reverses every step exactly once: it nulls the
 * fields and detaches each listener it attached.
 */
package com.galvanix.accesscontrol.modules.visitors;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.galvanix.accesscontrol.R;

public class VisitorsFragment_ViewBinding implements Unbinder {
  private VisitorsFragment target;

  /**
   * The views that received listeners are kept so that unbind can detach exactly those listeners.
   */
  private View viewFab;

  private View viewBtnAddRegular;

  private View viewEtSearch;

  private TextWatcher viewEtSearchTextWatcher;

  @UiThread
  public VisitorsFragment_ViewBinding(final VisitorsFragment target, View source) {
    this.target = target;

    View view;
    target.rvVisitors = Utils.findRequiredViewAsType(source, R.id.rvVisitors, "field 'rvVisitors'", RecyclerView.class);
    target.vLoading = Utils.findRequiredView(source, R.id.loading, "field 'vLoading'");
    view = Utils.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabAction'");
    target.mFab = Utils.castView(view, R.id.fab, "field 'mFab'", FloatingActionButton.class);
    viewFab = view;
    // The debouncing listener drops rapid repeat clicks before they reach onFabAction.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFabAction(p0);
      }
    });
    target.lEmptyRegulars = Utils.findRequiredViewAsType(source, R.id.lEmptyRegulars, "field 'lEmptyRegulars'", LinearLayout.class);
    target.srVisitors = Utils.findRequiredViewAsType(source, R.id.srVisitors, "field 'srVisitors'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.btnAddRegular, "method 'onAddRegular'");
    viewBtnAddRegular = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddRegular(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.etSearch, "method 'onSearch'");
    viewEtSearch = view;
    // Only onTextChanged forwards anything, passing the field's full current text to onSearch; the
    // other two callbacks are empty.
    viewEtSearchTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSearch(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEtSearchTextWatcher);
  }

  @Override
  public void unbind() {
    VisitorsFragment target = this.target;
    // A second call throws, so callers must unbind once; the fragment nulls its unbinder after the
    // first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields leaves the fragment holding none of the layout's views.
    target.rvVisitors = null;
    target.vLoading = null;
    target.mFab = null;
    target.lEmptyRegulars = null;
    target.srVisitors = null;

    viewFab.setOnClickListener(null);
    viewFab = null;
    viewBtnAddRegular.setOnClickListener(null);
    viewBtnAddRegular = null;
    ((TextView) viewEtSearch).removeTextChangedListener(viewEtSearchTextWatcher);
    viewEtSearchTextWatcher = null;
    viewEtSearch = null;
  }
}
