/*
 * Draws a horizontal segmented picker for an interval of off, 1, 2 or 5 seconds, with each segment
 * a TextView tagged 0, 1, 2 or 5. Selection lives in the views' selected state: setIntervalTime
 * marks one segment, swaps the background drawable to match and turns the selected label white. A
 * tap selects nothing by itself; it passes the tapped tag to the Listener, so the selection
 * changes only when setIntervalTime or nextIntervalTime is called. release must come last, since
 * setIntervalTime needs the button list that it clears.
 */
package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.GlobalResource;
import com.privodex.ag.geometry.AGSize;

import java.util.ArrayList;

public class SettingIntervalControl extends LinearLayout {

    //region | Field |

    private final String TAG = "RKSettingIntervalControl";
    private final int INTERVAL_TEXT_COLOR = Color.parseColor("#2f3336");

    /**
     * Last value passed to setIntervalTime, kept as given even when it is not 1, 2 or 5 and the
     * off segment is shown.
     */
    public float intervalTime;
    private float intervalTextSize;

    /**
     * Segments in display order (off, 1s, 2s, 5s); setIntervalTime picks them by index 0 to 3, not
     * by tag.
     */
    private ArrayList<TextView> intervalButtons;

    private Listener listener;

    private View.OnClickListener intervalClickListener;

    private AGSize intervalButtonSize;

    //endregion |==========|
    //endregion |======================================================================================|
    //region | Constructor |

    public SettingIntervalControl(Context context) {
        super(context);

        // Shared by all four segments; the tag is the seconds value, widened to float for the
        // listener, and a tap with no listener set is dropped.
        intervalClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    listener.intervalControlClicked(SettingIntervalControl.this, (int) view.getTag());
                }
            }
        };

        // The sizes must be read before initIntervalView builds the segments with them.
        initViewSize();
        initLayout(context);
        initIntervalView(context);
    }

    //endregion |==========|
    //endregion |======================================================================================|
    //region | Init |

    private void initLayout(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        // Starts on the off background even though no segment is selected until setIntervalTime
        // runs.
        setBackgroundResource(GlobalResource.getId("drawable", "setting_interval_01"));
    }

    private void initIntervalView(Context context) {
        // Colour states: a selected segment uses white, and every other state uses the dark grey.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected},
                new int[] { }
        };

        int[] colors = new int[] {
                Color.WHITE,
                INTERVAL_TEXT_COLOR
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        // One params object is shared by all four segments, so they all get the same fixed width
        // and height.
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(intervalButtonSize.width, intervalButtonSize.height);

        TextView off = new TextView(context);
        off.setText("off");
        off.setTag(0);
        off.setTextColor(colorStateList);
        off.setTextSize(TypedValue.COMPLEX_UNIT_PX, intervalTextSize);
        off.setGravity(Gravity.CENTER);
        off.setLayoutParams(textParam);
        off.setOnClickListener(intervalClickListener);

        TextView sec1 = new TextView(context);
        sec1.setText("1s");
        sec1.setTag(1);
        sec1.setTextColor(colorStateList);
        sec1.setTextSize(TypedValue.COMPLEX_UNIT_PX, intervalTextSize);
        sec1.setGravity(Gravity.CENTER);
        sec1.setLayoutParams(textParam);
        sec1.setOnClickListener(intervalClickListener);

        TextView sec2 = new TextView(context);
        sec2.setText("2s");
        sec2.setTag(2);
        sec2.setTextColor(colorStateList);
        sec2.setTextSize(TypedValue.COMPLEX_UNIT_PX, intervalTextSize);
        sec2.setGravity(Gravity.CENTER);
        sec2.setLayoutParams(textParam);
        sec2.setOnClickListener(intervalClickListener);

        TextView sec5 = new TextView(context);
        sec5.setText("5s");
        sec5.setTag(5);
        sec5.setTextColor(colorStateList);
        sec5.setTextSize(TypedValue.COMPLEX_UNIT_PX, intervalTextSize);
        sec5.setGravity(Gravity.CENTER);
        sec5.setLayoutParams(textParam);
        sec5.setOnClickListener(intervalClickListener);

        intervalButtons = new ArrayList<>();
        intervalButtons.add(off);
        intervalButtons.add(sec1);
        intervalButtons.add(sec2);
        intervalButtons.add(sec5);

        addView(off);
        addView(sec1);
        addView(sec2);
        addView(sec5);
    }

    //endregion |==========|
    //endregion |======================================================================================|
    //region | getter / setter |

    public void setIntervalValueControlListener(Listener listener)
    {
        this.listener = listener;
    }

    public void nextIntervalTime() {
        // Steps through the cycle 0, 1, 2, 5 and back to 0; any other value is raised by one, so 3
        // goes to 4, which setIntervalTime shows as off.
        if (intervalTime == 5) {
            setIntervalTime(0);
        } else if (intervalTime == 2) {
            setIntervalTime(5);
        } else {
            setIntervalTime(intervalTime + 1);
        }
    }

    //endregion |=========|
    //endregion |======================================================================================|
    //region | Main |

    public void release() {
        // Drops the segments and the listener; setIntervalTime and nextIntervalTime need
        // intervalButtons, so neither may be called afterwards.
        intervalButtons.clear();
        intervalButtons = null;
        listener = null;
    }


    public View selectedButton() {
        // Scans the children and returns the first selected one, or null before any
        // setIntervalTime call.
        for (int i=0; i<getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                return getChildAt(i);
            }
        }
        return null;
    }

    //endregion |==========|
    //endregion |======================================================================================|
    //region | Interface |

    public interface Listener {
        /**
         * Receives the control and the tapped segment's tag: 0, 1, 2 or 5.
         */
        void intervalControlClicked(SettingIntervalControl control, float intervalTime);
    }

    //endregion |=========|
    //region | getter / setter |

    public void setIntervalTime(float time) {
        intervalTime = time;

        View selected = selectedButton();
        // Skips the work when the selected segment already shows the new value, such as calling
        // with 2 while 2s is selected; the field is still updated first.
        if (selected != null && (int)selected.getTag() == intervalTime) {
            return;
        }

        if (selected != null) {
            selected.setSelected(false);
        }

        // Mapping: 1, 2 and 5 select segments 1, 2 and 3 with backgrounds 02 to 04; every other
        // value, 0 included, selects off with background 01.
        if (intervalTime == 1) {
            intervalButtons.get(1).setSelected(true);
            setBackgroundResource(GlobalResource.getId("drawable", "setting_interval_02"));
        } else if (intervalTime == 2) {
            intervalButtons.get(2).setSelected(true);
            setBackgroundResource(GlobalResource.getId("drawable", "setting_interval_03"));
        } else if (intervalTime == 5) {
            intervalButtons.get(3).setSelected(true);
            setBackgroundResource(GlobalResource.getId("drawable", "setting_interval_04"));
        } else {
            intervalButtons.get(0).setSelected(true);
            setBackgroundResource(GlobalResource.getId("drawable", "setting_interval_01"));
        }
    }

    //endregion |=========|
    //endregion |======================================================================================|
    //region | Tools |

    private void initViewSize() {
        // Button size is truncated to whole pixels, while the text size stays a float used as
        // pixels.
        intervalTextSize = SettingDefaults.getIntervalButtonTextSize();
        intervalButtonSize = new AGSize((int) SettingDefaults.getIntervalButtonWidth(), (int) SettingDefaults.getIntervalButtonHeight());
    }

    //endregion |==========|
    //endregion |======================================================================================|

}
