/*
 * EditText that attaches an editor action listener when created and drops its focus when the back
 * key arrives before the input method handles it.
 */
package com.talrivik.appsdertom.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Customized EditText
 */
public class AvitoEditText extends EditText {

	Context context;

	/**
	 * Field initializers run after the super constructor returns, so the listener exists by the
	 * time initialize attaches it.
	 */
	private TextView.OnEditorActionListener editorActionListener = new EditorActionListener(this);

	public AvitoEditText(Context c) {
		super(c);

		initialize(c);
	}

	public AvitoEditText(Context c, AttributeSet attrs) {
		super(c, attrs);

		initialize(c);
	}

	public AvitoEditText(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);

		initialize(c);
	}

	private void initialize(Context c) {
		context = c;

		setOnEditorActionListener(this.editorActionListener);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Focus is cleared, and the event still goes on to super so the input method can react to
		// back as usual.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			clearFocus();
		}

		return super.onKeyPreIme(keyCode, event);
	}
}
