package com.lorrivia.drm;

import android.inputmethodservice.InputMethodService;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrivia.xgen.core.drm.licensing.ActionDialog;
import com.lorrivia.xgen.core.drm.licensing.Logger;

/**
 * UiHelper
 *
 * Builds, in code, the views the library shows in place of the app's own UI.
 */
class UiHelper
{
    public static final String TAG = UiHelper.class.getSimpleName();

    /**
     * The class has static methods only.
     */
    private UiHelper()
    {
    }

    /**
     * Builds the view an input method shows instead of its keyboard when the check refuses: the
     * message and, if the action dialog has one, a button running its positive action.
     *
     * @param service      - the input method which shows the view.
     * @param message      - text to be displayed to the user.
     * @param actionDialog - whose positive button is offered, may be null.
     * @return the view to be set as the input view.
     */
    public static View getDRMViewForInputMethod(final InputMethodService service, final String message,
                                                final ActionDialog actionDialog)
    {
        Logger.debug(TAG + ": getDRMViewForInputMethod: message: " + message);

        // 16 dp converted to pixels. For example, density 2.0 gives 32 px on each side.
        int padding = (int) (16 * service.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(service);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);

        TextView textView = new TextView(service);
        textView.setGravity(Gravity.CENTER);
        textView.setText(message);
        layout.addView(textView);

        // A null dialog or one with no positive button leaves only the message.
        final ActionDialog.ActionButton button = actionDialog == null ? null : actionDialog.getPosActionButton();
        if (button != null)
        {
            Button actionButton = new Button(service);
            actionButton.setText(button.getLabel());
            actionButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A button without an action only closes the keyboard.
                    String action = button.getAction();
                    // An action that is null, empty or only whitespace starts no intent.
                    if (action != null && action.trim().length() > 0)
                        IntentHelper.startActionViewIntent(service, action);
                    // The keyboard is hidden after every tap, with or without an action.
                    service.requestHideSelf(0);
                }
            });
            layout.addView(actionButton);
        }

        return layout;
    }
}
