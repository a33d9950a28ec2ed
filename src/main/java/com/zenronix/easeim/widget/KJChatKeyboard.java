/*
 * Wires the inflated bar so it switches between text entry, a hold-to-record button, and a bottom
 * panel showing one of the emoji, face or function grids. The send button and the more button swap
 * visibility with the text length. showPanel makes exactly one grid visible and sets the toggles'
 * selected state, and hideLayout undoes it. The recording state (recording, willCancel,
 * recordStart) is shared by startRecord, onRecordTouch, the max-length timer and stopRecord.
 * stopRecord ends a take either by cancelling it or by reporting its duration and path to the
 * listener.
 */
package com.zenronix.easeim.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenronix.easeim.R;
import com.zenronix.easeim.adapter.EmojiAdapter;
import com.zenronix.easeim.adapter.FaceAdapter;
import com.zenronix.easeim.emoji.EmojiIcon_;
import com.zenronix.easeim.emoji.EmojiconProvider;
import com.zenronix.easeim.entity.FaceIcon;
import com.zenronix.easeim.listener.OnOperationListener;
import com.zenronix.easeim.manager.AudioManager;
import com.zenronix.easeim.util.CacheUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天输入框（布局 im_chat_keyboard）：文字输入与发送、按住录音、表情/贴图面板和功能面板
 * （0 相册、1 拍照、2 文件、3 历史消息）。所有操作通过 {@link OnOperationListener} 交给聊天界面。
 * 表情取自 EmojiconProvider 的映射，末尾附一个删除键；贴图取自 setFaceData 给出的目录中的图片。
 */
public class KJChatKeyboard extends RelativeLayout {

    /** EmojiAdapter 以此文字识别删除键 */
    private static final String EMOJI_DELETE = "em_delete_delete_expression";
    private static final String[] FUNCTIONS = {"相册", "拍照", "文件", "历史消息"};
    /**
     * Takes shorter than one second are cancelled in stopRecord; at sixty seconds the
     * maxLengthReached timer stops the take and sends it.
     */
    private static final long MIN_RECORD_MS = 1000;
    private static final long MAX_RECORD_MS = 60 * 1000;
    /** 上滑超过该距离（px）松手即取消录音 */
    private static final int CANCEL_DISTANCE = 100;

    private EditText editText;
    private TextView recordButton;
    private View voiceToggle;
    private View faceToggle;
    private View moreToggle;
    private View sendButton;
    private View panel;
    private GridView emojiGrid;
    private GridView faceGrid;
    private GridView functionGrid;

    private OnOperationListener listener;
    /**
     * Rebuilt by loadEmojis on each face-button press; emojiGrid positions index this list.
     */
    private final List<EmojiIcon_> emojis = new ArrayList<>();
    /**
     * Filled by setFaceData; faceGrid positions index this list, and whether it is empty decides
     * if the face button can reach the face grid.
     */
    private final List<FaceIcon> faces = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioManager audioManager;
    /**
     * Becomes true only if AudioManager reports wellPrepared during prepareAudio. While it is
     * false, stopRecord returns early, so releasing after a failed start does nothing.
     */
    private boolean recording;
    private boolean willCancel;
    private long recordStart;

    public KJChatKeyboard(Context context) {
        this(context, null);
    }

    public KJChatKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_chat_keyboard, this);
        initWidget();
    }

    private void initWidget() {
        editText = (EditText) findViewById(R.id.chat_keyboard_edit);
        recordButton = (TextView) findViewById(R.id.chat_keyboard_record);
        voiceToggle = findViewById(R.id.chat_keyboard_voice);
        faceToggle = findViewById(R.id.chat_keyboard_face);
        moreToggle = findViewById(R.id.chat_keyboard_more);
        sendButton = findViewById(R.id.chat_keyboard_send);
        panel = findViewById(R.id.chat_keyboard_panel);
        emojiGrid = (GridView) findViewById(R.id.chat_keyboard_emoji_grid);
        faceGrid = (GridView) findViewById(R.id.chat_keyboard_face_grid);
        functionGrid = (GridView) findViewById(R.id.chat_keyboard_func_grid);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks raw length, so whitespace-only text still shows the send button; the
                // click handler then ignores it.
                boolean empty = s.length() == 0;
                sendButton.setVisibility(empty ? GONE : VISIBLE);
                moreToggle.setVisibility(empty ? VISIBLE : GONE);
            }
        });
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text box closes any open panel; returning false lets the EditText
                // still handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideLayout();
                }
                return false;
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // Blank text is neither sent nor cleared. Otherwise the untrimmed text goes to the
                // listener and the box is emptied.
                if (TextUtils.isEmpty(content.trim())) {
                    return;
                }
                if (listener != null) {
                    listener.send(content);
                }
                editText.setText(null);
            }
        });
        voiceToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVoice();
            }
        });
        faceToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFacePanel();
            }
        });
        moreToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel(functionGrid);
            }
        });
        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onRecordTouch(event);
            }
        });

        // Grid position goes straight to selectedFunction, so the numbers follow the order of
        // FUNCTIONS.
        functionGrid.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, FUNCTIONS));
        functionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.selectedFunction(position);
                }
            }
        });
        emojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the list that loadEmojis last built, which is the same list the current
                // adapter was given.
                EmojiIcon_ emoji = emojis.get(position);
                if (listener == null) {
                    return;
                }
                // The trailing delete key is recognised by its text and reported as a backspace
                // rather than an emoji.
                if (EMOJI_DELETE.equals(emoji.getEmojiText())) {
                    listener.selectedBackSpace(emoji);
                } else {
                    listener.selectedEmoji(emoji);
                }
            }
        });
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.selectedFace(faces.get(position));
                }
            }
        });
    }

    public void setOnOperationListener(OnOperationListener listener) {
        this.listener = listener;
    }

    public EditText getEditTextBox() {
        return editText;
    }

    /**
     * 贴图目录列表，每个目录中的图片文件（隐藏文件除外）作为一个贴图
     */
    public void setFaceData(List<String> faceCategory) {
        // Cleared first so each call replaces the previous set. A folder that is missing or
        // unreadable makes listFiles return null and adds nothing.
        faces.clear();
        if (faceCategory != null) {
            for (String folder : faceCategory) {
                File[] files = new File(folder).listFiles();
                if (files == null) {
                    continue;
                }
                for (File f : files) {
                    // Only plain, non-hidden files are taken. The extension is not checked, so
                    // every such file in the folder becomes an entry.
                    if (f.isFile() && !f.isHidden()) {
                        faces.add(new FaceIcon(f.getAbsolutePath()));
                    }
                }
            }
        }
        // The adapter is set even for an empty list, so the grid drops earlier items.
        faceGrid.setAdapter(new FaceAdapter(faceGrid, faces));
    }

    /** 表情或功能面板是否展开 */
    public boolean isShow() {
        return panel.getVisibility() == VISIBLE;
    }

    public void hideLayout() {
        panel.setVisibility(GONE);
        faceToggle.setSelected(false);
        moreToggle.setSelected(false);
    }

    public void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, 0);
        }
    }

    /** 在文字输入和按住录音之间切换 */
    private void toggleVoice() {
        // Mode is read from the record button's visibility. Tapping while text entry shows makes
        // toVoice true, closes the panel and keyboard, and shows the record button. The next tap
        // reverses it and focuses the text box.
        boolean toVoice = recordButton.getVisibility() != VISIBLE;
        hideLayout();
        recordButton.setVisibility(toVoice ? VISIBLE : GONE);
        editText.setVisibility(toVoice ? GONE : VISIBLE);
        voiceToggle.setSelected(toVoice);
        if (toVoice) {
            hideKeyboard(getContext());
        } else {
            showKeyboard();
        }
    }

    /** 表情按钮：先表情，有贴图时再按切到贴图，再按收起 */
    private void toggleFacePanel() {
        // Reloaded on every press, which also gives emojiGrid a new adapter each time.
        loadEmojis();
        boolean hasFaces = !faces.isEmpty();
        // Branch order gives the cycle. With the emoji grid open and faces present, switch to
        // faces. With the emoji or face grid open, close and show the keyboard. Otherwise (closed,
        // or function grid open) show emojis, else faces if there are no emojis, else a toast.
        if (isShow() && emojiGrid.getVisibility() == VISIBLE && hasFaces) {
            showPanel(faceGrid);
        } else if (isShow() && (emojiGrid.getVisibility() == VISIBLE || faceGrid.getVisibility() == VISIBLE)) {
            hideLayout();
            showKeyboard();
        } else if (!emojis.isEmpty()) {
            showPanel(emojiGrid);
        } else if (hasFaces) {
            showPanel(faceGrid);
        } else {
            Toast.makeText(getContext(), "暂无表情", Toast.LENGTH_SHORT).show();
        }
    }

    private void togglePanel(View content) {
        // Pressing more while the function grid is open closes the panel and returns to the
        // keyboard; from any other state it opens the function grid.
        if (isShow() && content.getVisibility() == VISIBLE) {
            hideLayout();
            showKeyboard();
        } else {
            showPanel(content);
        }
    }

    private void showPanel(View content) {
        // Opening any panel leaves voice mode, so the text box is shown again.
        if (recordButton.getVisibility() == VISIBLE) {
            recordButton.setVisibility(GONE);
            editText.setVisibility(VISIBLE);
            voiceToggle.setSelected(false);
        }
        hideKeyboard(getContext());
        emojiGrid.setVisibility(content == emojiGrid ? VISIBLE : GONE);
        faceGrid.setVisibility(content == faceGrid ? VISIBLE : GONE);
        functionGrid.setVisibility(content == functionGrid ? VISIBLE : GONE);
        // The face button stays selected for both the emoji and face grids; only the function grid
        // selects the more button.
        faceToggle.setSelected(content != functionGrid);
        moreToggle.setSelected(content == functionGrid);
        panel.setVisibility(VISIBLE);
    }

    /** 从 EmojiconProvider 的映射取出可显示为资源图的表情，末尾加删除键 */
    private void loadEmojis() {
        emojis.clear();
        EmojiconProvider.EmojiconInfoProvider provider = EmojiconProvider.getInstance().getEmojiconInfoProvider();
        // With no provider or mapping the list stays empty and no delete key is added, so
        // toggleFacePanel falls through to faces or the toast.
        Map<String, Object> mapping = provider == null ? null : provider.getTextEmojiconMapping();
        if (mapping != null) {
            for (Map.Entry<String, Object> entry : mapping.entrySet()) {
                Object value = entry.getValue();
                // A value that is already an EmojiIcon_ is kept only if it has a non-null icon. An
                // Integer value is wrapped with its key as the text. Other types are skipped.
                if (value instanceof EmojiIcon_ && ((EmojiIcon_) value).getIcon() != null) {
                    emojis.add((EmojiIcon_) value);
                } else if (value instanceof Integer) {
                    emojis.add(new EmojiIcon_((Integer) value, entry.getKey()));
                }
            }
        }
        if (!emojis.isEmpty()) {
            // The delete key has a null icon and the marker text that EmojiAdapter and the click
            // handler look for.
            emojis.add(new EmojiIcon_(null, EMOJI_DELETE));
        }
        emojiGrid.setAdapter(new EmojiAdapter(emojiGrid, emojis));
    }

    private boolean onRecordTouch(MotionEvent event) {
        switch (event.getAction()) {
            // Returning true on DOWN keeps the following MOVE and UP events coming to this
            // listener.
            case MotionEvent.ACTION_DOWN:
                startRecord();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // Y is relative to the record button, so a negative value means the finger is
                    // above it. For example, y = -150 is past CANCEL_DISTANCE and arms cancel,
                    // while -50 does not.
                    willCancel = event.getY() < -CANCEL_DISTANCE;
                    recordButton.setText(willCancel ? "松开手指，取消发送" : "松开 结束");
                }
                return true;
            case MotionEvent.ACTION_UP:
                // UP uses the cancel state left by the last MOVE; a system CANCEL always discards
                // the take.
                stopRecord(willCancel);
                return true;
            case MotionEvent.ACTION_CANCEL:
                stopRecord(true);
                return true;
            default:
                return false;
        }
    }

    private void startRecord() {
        audioManager = AudioManager.getInstance(CacheUtil.getAudioPath(getContext()));
        // recording is reset here and read right after prepareAudio returns. Only a wellPrepared
        // call made during prepareAudio counts as a start; otherwise the take is cancelled with a
        // permission toast.
        recording = false;
        audioManager.setOnAudioStateListener(new AudioManager.AudioStateListener() {
            @Override
            public void wellPrepared() {
                recording = true;
            }
        });
        audioManager.prepareAudio();
        if (!recording) {
            audioManager.cancel();
            Toast.makeText(getContext(), "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        willCancel = false;
        recordStart = SystemClock.elapsedRealtime();
        recordButton.setText("松开 结束");
        recordButton.setPressed(true);
        // Auto-stop at MAX_RECORD_MS. stopRecord removes this callback, so releasing earlier
        // prevents it from firing.
        handler.postDelayed(maxLengthReached, MAX_RECORD_MS);
    }

    private final Runnable maxLengthReached = new Runnable() {
        @Override
        public void run() {
            stopRecord(false);
        }
    };

    /** 结束录音：取消或过短则删除文件，否则回调 sendVoiceMsg */
    private void stopRecord(boolean cancel) {
        // These resets run on every end path, including a failed start, so the timer and button
        // label are reset before the recording check.
        handler.removeCallbacks(maxLengthReached);
        recordButton.setText("按住 说话");
        recordButton.setPressed(false);
        if (!recording) {
            return;
        }
        recording = false;
        // Example: a 2500 ms take is sent with duration 2.5; a 700 ms take is below MIN_RECORD_MS
        // and is cancelled with a toast.
        long duration = SystemClock.elapsedRealtime() - recordStart;
        if (cancel) {
            audioManager.cancel();
        } else if (duration < MIN_RECORD_MS) {
            audioManager.cancel();
            Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
        } else {
            // release is used here instead of cancel. The file path is read after it and passed
            // with the duration in seconds.
            audioManager.release();
            if (listener != null) {
                listener.sendVoiceMsg(duration / 1000f, audioManager.getCurrentFilePath());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching mid-take discards the take and clears the pending max-length timer.
        if (recording) {
            stopRecord(true);
        }
    }
}
