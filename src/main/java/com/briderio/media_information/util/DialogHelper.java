/*
 * Builds and shows four kinds of modal dialog: a one-button alert, an input prompt, a choice
 * between up to three buttons, and a plain item list. Each public method first returns silently
 * when the context is an Activity that is finishing or, on API 17 and later, destroyed. Otherwise
 * it hands a Runnable to MediaInformationApplication.runOnMainThread, and the dialog is built and
 * shown inside that Runnable. The custom dialogs inflate a layout, fill in the title and message,
 * and wire click listeners that run the caller's callbacks. BackgroundTask callbacks get their
 * inputs through their context and payload fields, which are assigned just before run is called.
 */
package com.briderio.media_information.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.briderio.media_information.MediaInformationApplication;
import com.briderio.media_information.R;
import com.briderio.media_information.b.BackgroundTask;

import java.util.ArrayList;

/**
 * Holds only static methods and no fields, so no state is carried from one dialog to the next.
 */
public class DialogHelper {

    /**
     * This will display an alert dialog
     *
     * @param context This is the UI context
     * @param title This is the title value
     * @param message This is the message value
     * @param positive Positive button text
     */
    public static void showAlert(Context context, String title, String message, String positive) {


        // Showing a dialog against an Activity whose window is going away can throw, so the method
        // returns first: nothing is shown and no callback ever runs. A context that is not an
        // Activity skips this check entirely.
        if (context instanceof Activity) {
            // Activity.isDestroyed only exists from API 17 (JELLY_BEAN_MR1), so older devices can
            // test isFinishing alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                    return;
                }
            } else {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
        }

        // Everything below runs inside the posted Runnable, not on the caller's stack. The title,
        // message and label arguments are captured by the anonymous class.
        MediaInformationApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // create the dialog and inflate its layout
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                // The view is inflated with no parent because setView attaches it to the dialog's
                // own window.
                View view = View.inflate(context, R.layout.layout_popup_alert, null);

                // initialize the view texts
                ((TextView) view.findViewById(R.id.txt_title)).setText(title);
                ((TextView) view.findViewById(R.id.txt_message)).setText(message);
                ((TextView) view.findViewById(R.id.btn_positive)).setText(positive);
                // The listener goes on the rl_btn_positive container, while the label text goes on
                // btn_positive.
                view.findViewById(R.id.rl_btn_positive).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.setView(view);
                // Back-press and outside taps do not close the dialog, so this button is its only
                // way out.
                dialog.setCancelable(false);

                // show comes after setView so the custom layout is in place when the window first
                // appears.
                dialog.show();
            }
        });

    }

    /**
     * This will display an alert dialog
     *
     * @param context This is the UI context
     * @param title This is the title value
     * @param message This is the message value
     * @param positive Positive button text
     * @param action Run when the positive button is clicked
     */
    public static void showAlertWithAction(Context context, String title, String message, String positive, final Runnable action) {


        // Uses the same finishing/destroyed guard as showAlert, with the same silent return.
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                    return;
                }
            } else {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
        }

        MediaInformationApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // create the dialog and inflate its layout
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                View view = View.inflate(context, R.layout.layout_popup_alert, null);

                // initialize the view texts
                ((TextView) view.findViewById(R.id.txt_title)).setText(title);
                ((TextView) view.findViewById(R.id.txt_message)).setText(message);
                ((TextView) view.findViewById(R.id.btn_positive)).setText(positive);
                // Same layout and wiring as showAlert, except the click also runs the caller's
                // action.
                view.findViewById(R.id.rl_btn_positive).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action runs before dismiss. If it throws, dismiss is never reached.
                        // If action is null, the button only closes the dialog.
                        if (action != null) {
                            action.run();
                        }
                        dialog.dismiss();
                    }
                });

                dialog.setView(view);
                dialog.setCancelable(false);

                dialog.show();
            }
        });

    }

    /**
     * This will display an input dialog
     *
     * @param context This is the UI context
     * @param title This is the title value
     * @param message This is the message value
     * @param negative Negative button text
     * @param positive Positive button text
     * @param runAction Run when the negative button is clicked
     * @param task Run with the input field and the dialog when the positive button is clicked
     */
    public static void showInputDialog(Context context, String title, String message, String negative, String positive, final Runnable runAction, final BackgroundTask task) {


        // Uses the same finishing/destroyed guard. When it returns early, neither runAction nor
        // task is ever invoked.
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                    return;
                }
            } else {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
        }

        MediaInformationApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // create the dialog and inflate its layout
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                // layout_popup_input adds the et_input field that is read later by the positive
                // handler.
                View view = View.inflate(context, R.layout.layout_popup_input, null);

                // initialize the view texts
                ((TextView) view.findViewById(R.id.txt_title)).setText(title);
                ((TextView) view.findViewById(R.id.txt_message)).setText(message);
                final EditText text = (EditText) view.findViewById(R.id.et_input);

                // Before show, only the labels are set and any listener is cleared. If a label is
                // null or empty, its button keeps the layout's own text and gets no listener from
                // this method.
                if (negative != null && negative.length() > 0) {
                    ((TextView) view.findViewById(R.id.btn_negative)).setText(negative);
                    view.findViewById(R.id.btn_negative).setOnClickListener(null);
                }

                if (positive != null && positive.length() > 0) {
                    ((TextView) view.findViewById(R.id.btn_positive)).setText(positive);
                    view.findViewById(R.id.btn_positive).setOnClickListener(null);
                }

                // Non-cancelable, so the dialog only closes through the buttons or through code
                // that holds the dialog.
                dialog.setView(view);
                dialog.setCancelable(false);

                dialog.show();

                // The real listeners are attached after show. The positive label is set again
                // here, with the same value as before.
                if (positive != null && positive.length() > 0) {
                    ((TextView) view.findViewById(R.id.btn_positive)).setText(positive);
                    view.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The positive button never dismisses the dialog itself. The task
                            // receives the EditText as context and the AlertDialog as payload, so
                            // it can read the input and decide whether to close the dialog. With a
                            // null task, the click only hides the keyboard.
                            if (task != null) {
                                // These fields live on the task object. Reusing one task for
                                // another dialog overwrites them with that dialog's field and
                                // window.
                                task.context = text;
                                task.payload = dialog;
                                task.run();
                            }
                            // The keyboard is hidden after task.run returns, whether or not the
                            // task dismissed the dialog.
                            AppUtils.hideSoftKeyboard(context, text);
                        }
                    });
                }

                // The negative path always closes: it runs runAction if it is present, hides the
                // keyboard while the input field is still shown, then dismisses.
                if (negative != null && negative.length() > 0) {
                    ((TextView) view.findViewById(R.id.btn_negative)).setText(negative);
                    // Clearing first and then setting leaves exactly one listener on the button,
                    // which the second call replaces anyway.
                    view.findViewById(R.id.btn_negative).setOnClickListener(null);
                    view.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (runAction != null) {
                                runAction.run();
                            }
                            AppUtils.hideSoftKeyboard(context, text);
                            dialog.dismiss();
                        }
                    });
                }

            }
        });

    }

    /**
     * This will display a dialog with up to three choices
     *
     * @param context This is the UI context
     * @param title This is the title value
     * @param message This is the message value
     * @param button1Text First button text
     * @param button2Text Second button text
     * @param button3Text Third button text
     * @param task1 Run when the first button is clicked
     * @param task2 Run when the second button is clicked
     * @param task3 Run when the third button is clicked
     * @param rememberChoice Whether to show the remember choice checkbox
     */
    public static void showChoiceDialog(Context context, String title, String message, String button1Text, String button2Text, String button3Text, final BackgroundTask task1, final BackgroundTask task2, final BackgroundTask task3, final boolean rememberChoice) {

        // Uses the same finishing/destroyed guard. An early return here means no task is run and
        // nothing is remembered.
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                    return;
                }
            } else {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
        }


        MediaInformationApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // create the dialog and inflate its layout
                final AlertDialog dialog = new AlertDialog.Builder(context).create();
                // Reuses layout_popup_alert, whose single-button row, two-option row, three-option
                // row and remember checkbox are switched on or off below.
                View view = View.inflate(context, R.layout.layout_popup_alert, null);

                // initialize the view texts
                ((TextView) view.findViewById(R.id.txt_title)).setText(title);
                ((TextView) view.findViewById(R.id.txt_message)).setText(message);

                // Counts only labels that are non-null and non-empty. For example, ("Yes", null,
                // "") gives 1 and ("Yes", "No", "Later") gives 3.
                int buttonCount = 0;
                if (button1Text != null && button1Text.length() > 0) {
                    buttonCount++;
                }

                if (button2Text != null && button2Text.length() > 0) {
                    buttonCount++;
                }

                if (button3Text != null && button3Text.length() > 0) {
                    buttonCount++;
                }

                // The count picks the layout. A count of 1 keeps the single positive row, 2 shows
                // rl_two_options, and 3 shows rl_three_options. With a count of 0, no branch runs
                // and no click listener is set here.
                if (buttonCount == 1) {

                    // Takes the first non-empty text, in order 1, 2, 3.
                    String buttonText = "";
                    if (button1Text != null && button1Text.length() > 0) {
                        buttonText = button1Text;
                    } else if (button2Text != null && button2Text.length() > 0) {
                        buttonText = button2Text;
                    } else if (button3Text != null && button3Text.length() > 0) {
                        buttonText = button3Text;
                    }

                    ((TextView) view.findViewById(R.id.btn_positive)).setText(buttonText);
                    // The click re-tests the labels in the same 1, 2, 3 order used to pick the
                    // text, so the task that runs always matches the label shown. For example,
                    // (null, "OK", null) shows "OK" and runs task2.
                    view.findViewById(R.id.rl_btn_positive).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (button1Text != null && button1Text.length() > 0) {
                                if (task1 != null) {
                                    // context becomes a Boolean that is true only when
                                    // rememberChoice is set and the box is ticked. Because of
                                    // short-circuit evaluation, the checkbox is never looked up
                                    // when rememberChoice is false. getRootView reaches the
                                    // dialog's whole view tree from the clicked button.
                                    task1.context = rememberChoice && ((CheckBox) v.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                                    task1.run();
                                }

                            } else if (button2Text != null && button2Text.length() > 0) {
                                if (task2 != null) {
                                    task2.context = rememberChoice && ((CheckBox) v.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                                    task2.run();
                                }
                            } else if (button3Text != null && button3Text.length() > 0) {
                                if (task3 != null) {
                                    task3.context = rememberChoice && ((CheckBox) v.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                                    task3.run();
                                }
                            }
                            // The dialog is dismissed after the task returns, and also when the
                            // matching task is null.
                            dialog.dismiss();
                        }
                    });
                } else if (buttonCount == 2) {

                    // The single-button row is hidden so that only the two-option row is visible.
                    view.findViewById(R.id.rl_btn_positive).setVisibility(View.GONE);
                    view.findViewById(R.id.rl_two_options).setVisibility(View.VISIBLE);

                    // Slot a gets button1 whenever it has text.
                    if (button1Text != null && button1Text.length() > 0) {
                        ((TextView) view.findViewById(R.id.btn_options_a)).setText(button1Text);
                        view.findViewById(R.id.btn_options_a).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (task1 != null) {
                                    task1.context = rememberChoice && ((CheckBox) v.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                                    task1.run();
                                }
                                dialog.dismiss();
                            }
                        });
                    }

                    // button2 takes slot a only when button1 is empty. Otherwise it goes to slot
                    // b.
                    if (button2Text != null && button2Text.length() > 0) {
                        // When button1Text is null or empty, button2Text moves into slot a.
                        if (button1Text == null || button1Text.length() == 0) {
                            ((TextView) view.findViewById(R.id.btn_options_a)).setText(button2Text);
                            view.findViewById(R.id.btn_options_a).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (task2 != null) {
                                        task2.context = rememberChoice && ((CheckBox) v.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                                        task2.run();
                                    }
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            ((TextView) view.findViewById(R.id.btn_options_b)).setText(button2Text);
                            view.findViewById(R.id.btn_options_b).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (task2 != null) {
                                        task2.context = rememberChoice && ((CheckBox) v.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                                        task2.run();
                                    }
                                    dialog.dismiss();
                                }
                            });
                        }
                    }

                    // button3 always takes slot b, which cannot collide in this branch. For
                    // example, (null, "B", "C") puts B in a and C in b, and ("A", null, "C") puts
                    // A in a and C in b.
                    if (button3Text != null && button3Text.length() > 0) {
                        ((TextView) view.findViewById(R.id.btn_options_b)).setText(button3Text);
                        view.findViewById(R.id.btn_options_b).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (task3 != null) {
                                    task3.context = rememberChoice && ((CheckBox) v.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                                    task3.run();
                                }
                                dialog.dismiss();
                            }
                        });
                    }

                } else if (buttonCount == 3) {

                    // With three labels, all are non-empty, so they map straight to a2, b2 and c
                    // in order.
                    view.findViewById(R.id.rl_btn_positive).setVisibility(View.GONE);
                    view.findViewById(R.id.rl_three_options).setVisibility(View.VISIBLE);

                    ((TextView) view.findViewById(R.id.btn_options_a2)).setText(button1Text);
                    view.findViewById(R.id.btn_options_a2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (task1 != null) {
                                task1.context = rememberChoice && ((CheckBox) v.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                                task1.run();
                            }
                            dialog.dismiss();
                        }
                    });

                    ((TextView) view.findViewById(R.id.btn_options_b2)).setText(button2Text);
                    view.findViewById(R.id.btn_options_b2).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (task2 != null) {
                                task2.context = rememberChoice && ((CheckBox) v.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                                task2.run();
                            }
                            dialog.dismiss();
                        }
                    });
                    ((TextView) view.findViewById(R.id.btn_options_c)).setText(button3Text);
                    view.findViewById(R.id.btn_options_c).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (task3 != null) {
                                task3.context = rememberChoice && ((CheckBox) v.getRootView().findViewById(R.id.chk_remember_choice)).isChecked();
                                task3.run();
                            }
                            dialog.dismiss();
                        }
                    });
                }

                // The checkbox is made visible only when rememberChoice is true, which matches the
                // only case in which the click handlers read it.
                if (rememberChoice) {
                    view.findViewById(R.id.chk_remember_choice).setVisibility(View.VISIBLE);
                }

                // Non-cancelable, so only a choice button closes the dialog, and each of them
                // always dismisses it.
                dialog.setView(view);
                dialog.setCancelable(false);

                dialog.show();
            }
        });

    }

    /**
     * This will display a list dialog
     *
     * @param context This is the UI context
     * @param title This is the title value
     * @param cancelable Whether the dialog can be cancelled
     * @param options The list items
     * @param actions Run when the item at the same position is clicked
     */
    public static void showListDialog(Context context, String title, boolean cancelable, CharSequence[] options, ArrayList<Runnable> actions) {

        // Uses the same finishing/destroyed guard. When it returns early, none of the actions run.
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                    return;
                }
            } else {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
        }

        MediaInformationApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Uses the stock AlertDialog list instead of a custom layout, so no views are
                // inflated here.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                // set the title
                if (title.length() > 0) {
                    builder.setTitle(title);
                    // The icon is only set together with a non-empty title.
                    builder.setIcon(R.drawable.ic_info_small);
                }
                // allow cancelling from outside the dialog
                builder.setCancelable(cancelable);

                // which is the position of the tapped entry in options and is used directly as an
                // index into actions, so actions needs at least as many entries as options. The
                // stock item list also dismisses the dialog after a tap.
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null entry in actions makes that item close the dialog without running
                        // anything.
                        if (actions.get(which) != null) {
                            actions.get(which).run();
                        }
                    }
                });


                AlertDialog dialog = builder.create();

                // Whether back-press or an outside tap closes the list follows the cancelable
                // argument set on the builder above.
                dialog.show();
            }
        });

    }
}
