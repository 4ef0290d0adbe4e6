/*
 * Stand-in for the search-view library's SearchView (com.lapism:searchview is served by no
 * registry), with only the members the app calls. A search box: a text field with an optional
 * voice button, and below it the suggestions of a SearchAdapter, filtered as the user types.
 * Enter submits the text to the OnQueryTextListener. In the menu-item version the view is hidden
 * until open() and hides again on close(); a tap on the shadow around the box closes it.
 */
package com.lapism.searchview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.speech.RecognizerIntent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SearchView extends FrameLayout {

    public static final int VERSION_TOOLBAR = 1000;
    public static final int VERSION_MENU_ITEM = 1001;
    public static final int VERSION_MARGINS_MENU_ITEM = 2002;
    public static final int THEME_LIGHT = 3000;
    public static final int THEME_DARK = 3001;
    public static final int SPEECH_REQUEST_CODE = 4000;

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final View shadow;
    private final LinearLayout card;
    private final EditText editText;
    private final Button voiceButton;
    private final View divider;
    private final RecyclerView recyclerView;

    private OnQueryTextListener listener;
    private SearchAdapter adapter;
    private int version = VERSION_TOOLBAR;
    private int animationDuration = 300;
    private boolean voice = false;
    private String voiceText = "";

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        shadow = new View(context);
        shadow.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
        shadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close(true);
            }
        });
        addView(shadow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setClickable(true);
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(LinearLayout.HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        card.addView(inputRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(56)));

        editText = new EditText(context);
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setPadding(dp(16), 0, dp(16), 0);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (adapter != null) {
                    adapter.filter(s);
                }
                if (listener != null) {
                    listener.onQueryTextChange(s.toString());
                }
            }
        });
        inputRow.addView(editText, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        voiceButton = new Button(context);
        voiceButton.setText("\uD83C\uDFA4");
        voiceButton.setBackgroundColor(Color.TRANSPARENT);
        voiceButton.setVisibility(GONE);
        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch();
            }
        });
        inputRow.addView(voiceButton, new LinearLayout.LayoutParams(dp(56), LayoutParams.MATCH_PARENT));

        divider = new View(context);
        divider.setBackgroundColor(Color.LTGRAY);
        card.addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(1)));

        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        card.addView(recyclerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setTheme(THEME_LIGHT, false);
    }

    /** VERSION_MENU_ITEM hides the view until open(); VERSION_TOOLBAR shows it all the time. */
    public void setVersion(int version) {
        this.version = version;
        setVisibility(version == VERSION_MENU_ITEM ? GONE : VISIBLE);
        shadow.setVisibility(version == VERSION_MENU_ITEM ? VISIBLE : GONE);
    }

    /** Margins around the box: the menu-item kind floats with 8 dp, others get 4 dp. */
    public void setVersionMargins(int versionMargins) {
        int margin = versionMargins == VERSION_MARGINS_MENU_ITEM ? dp(8) : dp(4);
        LayoutParams params = (LayoutParams) card.getLayoutParams();
        params.setMargins(margin, margin, margin, margin);
        card.setLayoutParams(params);
    }

    /** THEME_LIGHT: white box, dark text; THEME_DARK: dark box, light text. */
    public void setTheme(int theme, boolean tint) {
        boolean light = theme != THEME_DARK;
        int background = light ? Color.WHITE : Color.rgb(0x30, 0x30, 0x30);
        int text = light ? Color.rgb(0x21, 0x21, 0x21) : Color.WHITE;
        int hint = light ? Color.GRAY : Color.LTGRAY;
        card.setBackgroundColor(background);
        editText.setTextColor(text);
        editText.setHintTextColor(hint);
        voiceButton.setTextColor(text);
    }

    public void setDivider(boolean divider) {
        this.divider.setVisibility(divider ? VISIBLE : GONE);
    }

    public void setHint(CharSequence hint) {
        editText.setHint(hint);
    }

    public void setHint(int hint) {
        editText.setHint(hint);
    }

    /** Puts text in the field without submitting it. */
    public void setTextInput(CharSequence text) {
        editText.setText(text);
        if (text != null) {
            editText.setSelection(editText.getText().length());
        }
    }

    /** Puts query in the field and submits it. */
    public void setQuery(CharSequence query) {
        setTextInput(query);
        submit();
    }

    /** Shows the voice button when a speech recogniser can be started from this screen. */
    public void setVoice(boolean voice) {
        this.voice = voice;
        voiceButton.setVisibility(voice && isVoiceAvailable() ? VISIBLE : GONE);
    }

    public void setVoiceText(String voiceText) {
        this.voiceText = voiceText;
    }

    /**
     * Used here only as the length of the alpha fade in open and close. The library also times its
     * other open and close animations with it.
     */
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }

    /** Colour of the shade laid over the screen behind the open box. */
    public void setShadowColor(int color) {
        shadow.setBackgroundColor(color);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    public void setAdapter(SearchAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    /** Shows the box with all suggestions and puts the cursor in the field. */
    public void open(boolean animate) {
        if (adapter != null) {
            adapter.filter(null);
        }
        recyclerView.setVisibility(VISIBLE);
        setVisibility(VISIBLE);
        // Opening is only a fade from transparent to opaque here, not the library's reveal
        // animation. With animate false or a duration of 0 or less, the box appears at once.
        if (animate && animationDuration > 0) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(animationDuration).start();
        }
        editText.requestFocus();
        editText.selectAll();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Hides the keyboard and the suggestions; the menu-item version hides the whole view. */
    public void close(boolean animate) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        editText.clearFocus();
        if (version != VERSION_MENU_ITEM) {
            recyclerView.setVisibility(GONE);
            return;
        }
        if (animate && animationDuration > 0) {
            animate().alpha(0f).setDuration(animationDuration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(GONE);
                    setAlpha(1f);
                }
            }).start();
        } else {
            setVisibility(GONE);
        }
    }

    private void submit() {
        String query = editText.getText().toString().trim();
        if (query.isEmpty() || listener == null) {
            return;
        }
        listener.onQueryTextSubmit(query);
    }

    private Intent voiceIntent() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, voiceText);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        return intent;
    }

    private boolean isVoiceAvailable() {
        return getContext() instanceof Activity
                && voiceIntent().resolveActivity(getContext().getPackageManager()) != null;
    }

    /** The screen gets the spoken text in onActivityResult under SPEECH_REQUEST_CODE. */
    private void startVoiceSearch() {
        if (voice && isVoiceAvailable()) {
            ((Activity) getContext()).startActivityForResult(voiceIntent(), SPEECH_REQUEST_CODE);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
