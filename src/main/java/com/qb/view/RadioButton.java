/*
 * An ImageView that switches between the checked and unchecked icons on every click and exposes
 * the state through isChecked and setChecked.
 */
package com.qb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.yh.app.R;

public class RadioButton extends ImageView
{
    private boolean checked;
    
    public RadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        this.setOnClickListener(createOnClickListener());
        
        // checked is still false here, so a new button always starts with the unchecked icon.
        setChecked(checked);
    }
    
    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
        if(this.checked)
        {
            this.setImageResource(R.drawable.icon_radio_checked);
        }
        else
        {
            this.setImageResource(R.drawable.icon_radio);
        }
    }

    private OnClickListener createOnClickListener()
    {
        return new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setChecked(!checked);
            }
        };
    }
}
