/*
 * Builds a search box in code. A plate layout holds an EditText and, on Honeycomb and later, a
 * clear button, with a hidden RadioGroup of scope options below it. The scope row is shown only
 * while the input has focus. That visibility and the plate's focused look are refreshed by
 * updateFocus, which is posted rather than called directly so that it sees the focus state after
 * the current event finishes. Text edits and scope changes are passed to an OnQueryChangeListener.
 * The clear button either empties the text or, if the text is already empty, asks an
 * OnCloseListener whether to close before clearing focus.
 */
package com.application.android.core.widget;

import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.application.android.core.R;

public class SearchView extends LinearLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, View.OnFocusChangeListener, TextWatcher {
    private LinearLayout viewPlate = null;
    private EditText viewInput = null;
    private RadioGroup viewScope = null;

    /**
     * Scope id checked by updateFocus when no scope is selected. Because RadioGroup.check(-1)
     * clears the selection, the initial -1 leaves nothing checked.
     */
    private int defaultScope = -1;

    private OnCloseListener listenerClose;
    private OnQueryChangeListener listenerQuery;
    /**
     * A single Runnable is reused for every post from touch, focus and clearFocus.
     */
    private Runnable updateFocusRunnable = new Runnable() {
        @Override
        public void run() {
        	updateFocus();
        }
    };

    public SearchView(Context context) {
        super(context);
        initializeViews();
    }

    public SearchView(Context context, AttributeSet attributes) {
        super(context, attributes);
        initializeViews();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The result from super is returned unchanged; the focus refresh is queued after every
        // touch.
        boolean resultValue = super.onTouchEvent(event);
        post(updateFocusRunnable);

        return resultValue;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
		return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public void clearFocus() {
		// The keyboard is hidden using this view's window token before focus is released. The
		// posted update then hides the scope row.
		hideSoftKeyboard();
		super.clearFocus();
        viewInput.clearFocus();
        post(updateFocusRunnable);
    }

    private void initializeViews() {
        // 36dp converted to pixels for the square clear button; at density 2.0 this gives 72 px.
        int inputHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36f, this.getResources().getDisplayMetrics());

    	// Together with setFocusableInTouchMode, this lets the container itself take focus ahead
    	// of its children.
    	this.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    	this.setOrientation(LinearLayout.VERTICAL);
    	this.setFocusableInTouchMode(true);

    	viewPlate = new LinearLayout(getContext());
    	viewPlate.setBackgroundResource(R.drawable.edit_text);
    	viewPlate.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPlate.setOrientation(LinearLayout.HORIZONTAL);
    	this.addView(viewPlate);

    	viewInput = new EditText(getContext());
    	viewInput.setId(R.id.search_input);
    	// The EditText's own background is removed. The plate's background draws the frame, and
    	// updateFocus switches it between focused and normal states.
    	viewInput.setBackgroundDrawable(null);
    	// Weight 1 lets the input fill the width not used by the fixed-size clear button, which
    	// has weight 0.
    	viewInput.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
    	viewInput.setOnFocusChangeListener(this);
    	viewInput.addTextChangedListener(this);
    	viewInput.setHint(R.string.search);
    	viewInput.setSingleLine(true);
    	viewPlate.addView(viewInput);

        // On older versions there is no clear button, so the clear branch of onClick never runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	ImageView viewClear = new ImageView(getContext());
        	viewClear.setId(R.id.search_clear);
        	viewClear.setLayoutParams(new LinearLayout.LayoutParams(inputHeight, inputHeight, 0f));
        	viewClear.setBackgroundResource(R.drawable.item_background_holo_light);
        	viewClear.setImageResource(R.drawable.ic_clear_search_holo_light);
        	viewClear.setScaleType(ImageView.ScaleType.CENTER);
        	viewClear.setOnClickListener(this);
        	viewPlate.addView(viewClear);
        }

    	viewScope = new RadioGroup(getContext());
    	viewScope.setId(R.id.search_scope);
    	viewScope.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    	viewScope.setOrientation(LinearLayout.HORIZONTAL);
    	viewScope.setOnCheckedChangeListener(this);
    	viewScope.setVisibility(View.GONE);
    	this.addView(viewScope);
    }

	@Override
	public void onClick(View view) {
    	if (view.getId() == R.id.search_clear) {
    		CharSequence inputText = viewInput.getText();
    		// With empty text, the close listener can return true to keep focus. A null listener
    		// or a false result clears focus. With text present, the text is emptied, which
    		// reports an empty query to the listener, and focus stays on the input.
    		if (TextUtils.isEmpty(inputText)) {
    			if ((listenerClose == null) || !listenerClose.onClose()) {
    	    		clearFocus();
    	    	}
    		} else {
    			viewInput.setText("");
    			viewInput.requestFocus();
    		}
    	}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
    	// Reacts only to the input's own focus changes.
    	if (view.getId() == R.id.search_input) {
            post(updateFocusRunnable);
    	}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
    	if (group.getId() == R.id.search_scope) {
            if (listenerQuery != null) {
            	// checkedId is the RadioButton id given to addScope. It is -1 when the selection
            	// is cleared.
            	listenerQuery.onQueryScopeChange(checkedId);
            }
    	}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every change, including setQuery and the clear button, sends the whole current text. The
        // listener's return value is ignored.
        if (listenerQuery != null) {
        	listenerQuery.onQueryTextChange(s.toString());
        }
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

    /**
     * The id becomes the RadioButton's view id. getSelectedScopeId and onQueryScopeChange report
     * this id, and setSelectedScopeId and setDefaultScopeId take it.
     */
    public void addScope(int id, String name) {
    	viewScope.addView(createScope(id, name));
    }

    /**
     * location is the child index inside the scope group.
     */
    public void addScope(int id, String name, int location) {
    	viewScope.addView(createScope(id, name), location);
    }

    public String getQuery() {
    	return viewInput.getText().toString();
    }

    public void setQuery(String query) {
    	viewInput.setText(query);
    }

    public int getDefaultScopeId() {
    	return defaultScope;
    }

    public void setDefaultScopeId(int scopeId) {
    	// Takes effect only at the next focus refresh, and only when no scope is checked at that
    	// point.
    	defaultScope = scopeId;
    }

    public int getSelectedScopeId() {
    	return viewScope.getCheckedRadioButtonId();
    }

    public void setSelectedScopeId(int scopeId) {
    	viewScope.check(scopeId);
    }

    public void setOnQueryChangeListener(OnQueryChangeListener listener) {
    	listenerQuery = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
    	listenerClose = listener;
    }

    private RadioButton createScope(int id, String text) {
    	RadioButton resultScope = new RadioButton(getContext());
    	// Weight 1 on each button makes the scopes share the row width equally.
    	resultScope.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
    	resultScope.setText(text);
    	resultScope.setId(id);
    	return resultScope;
    }

    private void hideSoftKeyboard() {
        InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    /**
     * Runs after focus events settle. The scope row follows the input's focus, and an empty
     * selection falls back to the default scope. The plate's drawable state is set by hand because
     * the plate does not hold focus itself; invalidate then redraws it.
     */
    private void updateFocus() {
        boolean hasFocus = viewInput.hasFocus();

        viewScope.setVisibility(hasFocus ? View.VISIBLE : View.GONE);

        if (viewScope.getCheckedRadioButtonId() == -1) {
        	// Checking a scope here fires onCheckedChanged, so the query listener is told about
        	// the default scope.
        	viewScope.check(defaultScope);
        }

        viewPlate.getBackground().setState(hasFocus ? View.FOCUSED_STATE_SET : View.EMPTY_STATE_SET);

    	invalidate();
    }

    public interface OnCloseListener {
    	/**
    	 * Returning true means the close was handled, and the search view keeps its focus.
    	 */
    	boolean onClose();
    }

    public interface OnQueryChangeListener {
    	boolean onQueryScopeChange(int scopeId);
    	boolean onQueryTextChange(String value);
    	boolean onQueryTextSubmit(String value);
    }
}
