// Replacement of MaterialSearchView for this build: a search bar laid over its place, hidden until showSearch().
// Built in code: a close button, the query field and a search button. A non-empty query is
// submitted by the keyboard's search action or the search button; unless the listener returns true, that closes it.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialSearchView extends FrameLayout {
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {
        void onSearchViewShown();

        void onSearchViewClosed();
    }

    private final EditText input;
    private OnQueryTextListener queryListener;
    private SearchViewListener searchViewListener;

    /**
     * Only the layout attributes reach the FrameLayout; the library also reads its own styling
     * attributes, such as the hint and colours, which this stub ignores.
     */
    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.WHITE);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView close = button(context, "✕");
        close.setOnClickListener(v -> closeSearch());
        input = new EditText(context);
        input.setHint("搜索");
        input.setSingleLine();
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((v, actionId, event) -> {
            submit();
            return true;
        });
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryListener != null) {
                    queryListener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        TextView search = button(context, "搜索");
        search.setOnClickListener(v -> submit());
        bar.addView(close);
        bar.addView(input, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(search);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(16);
        view.setPadding(32, 24, 32, 24);
        return view;
    }

    private void submit() {
        String query = input.getText().toString();
        // Here a query of only spaces still counts as non-empty; the library trims the text before
        // this check.
        if (query.length() > 0 && (queryListener == null || !queryListener.onQueryTextSubmit(query))) {
            closeSearch();
        }
    }

    public void showSearch() {
        if (isSearchOpen()) {
            return;
        }
        setVisibility(VISIBLE);
        input.requestFocus();
        if (searchViewListener != null) {
            searchViewListener.onSearchViewShown();
        }
    }

    public boolean isSearchOpen() {
        return getVisibility() == VISIBLE;
    }

    public void closeSearch() {
        if (!isSearchOpen()) {
            return;
        }
        input.setText("");
        // This only clears focus; the library's closeSearch also hides the soft keyboard.
        input.clearFocus();
        setVisibility(GONE);
        if (searchViewListener != null) {
            searchViewListener.onSearchViewClosed();
        }
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.queryListener = listener;
    }

    public void setOnSearchViewListener(SearchViewListener listener) {
        this.searchViewListener = listener;
    }
}
