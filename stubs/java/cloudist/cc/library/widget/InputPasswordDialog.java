// Replacement of InputPasswordDialog for this build: a bottom dialog with a six-digit password field and a number pad,
// built in code. The listener hears the text after every change.
package cloudist.cc.library.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InputPasswordDialog extends DialogFragment {
    public interface TextChangeListener {
        void textChange(String text);
    }

    private final StringBuilder text = new StringBuilder();
    private TextChangeListener listener;
    private TextView field;

    public static InputPasswordDialog newInstance() {
        return new InputPasswordDialog();
    }

    public InputPasswordDialog setTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(getContext());
        title.setText("请输入支付密码");
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 8);
        field = new TextView(getContext());
        field.setGravity(Gravity.CENTER);
        field.setTextSize(24);
        field.setLetterSpacing(0.3f);
        showText();
        root.addView(title);
        root.addView(field);
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(getContext());
            for (int i = row * 3; i < row * 3 + 3; i++) {
                Button key = new Button(getContext());
                key.setText(keys[i]);
                key.setEnabled(!keys[i].isEmpty());
                key.setOnClickListener(v -> press(((Button) v).getText().toString()));
                line.addView(key, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(line);
        }
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void press(String key) {
        if (key.equals("删除")) {
            if (text.length() == 0) return;
            text.deleteCharAt(text.length() - 1);
        } else {
            if (text.length() == 6) return;
            text.append(key);
        }
        showText();
        if (listener != null) {
            listener.textChange(text.toString());
        }
    }

    private void showText() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            dots.append(i < text.length() ? '●' : '○');
        }
        field.setText(dots);
    }
}
