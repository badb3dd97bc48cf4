// Replacement of BasePopup's QuickPopupBuilder for this build: builds and shows a BasePopupWindow from a layout.
package razerdp.basepopup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class QuickPopupBuilder {
    private final Context context;
    private int layoutId;
    private QuickPopupConfig config = new QuickPopupConfig();

    private QuickPopupBuilder(Context context) {
        this.context = context;
    }

    public static QuickPopupBuilder with(Context context) {
        return new QuickPopupBuilder(context);
    }

    public QuickPopupBuilder contentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public QuickPopupBuilder config(QuickPopupConfig config) {
        this.config = config;
        return this;
    }

    public BasePopupWindow show() {
        int layout = layoutId;
        QuickPopupConfig c = config;
        BasePopupWindow popup = new BasePopupWindow(context) {
            @Override
            public View onCreateContentView() {
                View view = createPopupById(layout);
                ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity = c.gravity;
                return view;
            }
        };
        for (int i = 0; i < c.clicks.size(); i++) {
            int id = c.clicks.keyAt(i);
            popup.findViewById(id).setOnClickListener(v -> {
                c.clicks.get(id).onClick(v);
                if (c.dismissOnClick.get(id)) {
                    popup.dismiss();
                }
            });
        }
        popup.showPopupWindow();
        return popup;
    }
}
