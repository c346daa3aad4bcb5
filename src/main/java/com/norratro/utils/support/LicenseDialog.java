/*
 * Reads licenses.txt from the app assets once, then shows it in a scrollable dialog page by page.
 * show adds the first 5000 characters and a Next button. That button's NextPageClickListener
 * appends the next chunk through appendChunk, and it shares text, offset and nextButton with this
 * class. The OK button cancels the dialog.
 */
package com.norratro.utils.support;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norratro.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LicenseDialog {

    String text; 
    
	private Context context;
	private TextView textView; 
    Button nextButton;
    private final int pageSize = 5000;
    /**
     * Count of characters of text already appended to textView, which is also where the next chunk
     * starts.
     */
    int offset = 0; 
	
	public LicenseDialog(final Context context) {
		
	    this.context = context;
	    
	    final byte[] buf = new byte[256];
	    
	    InputStream is = null;
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        
        try {
        	
        	is = context.getAssets().open("licenses.txt");
		    
        	// Copies the stream in reads of up to 256 bytes until read returns -1. If opening or
        	// decoding fails, text stays null and show does nothing.
        	while (true) {
        		
        		final int sz = is.read(buf, 0, buf.length);
        		
                if (sz == -1) {
                	
                	break;
                }
                
                bo.write(buf, 0, sz);
        	}
        	
        	text = bo.toString("utf-8");
        }
        catch (Exception ex) {
        }
        finally { 
        	
        	try {
				bo.close();
				if (is != null) { 
					
					is.close();
				}
			} catch (IOException e) {
			}
        }
	}
	
	/**
	 * Appends characters from posit onward and returns how many were added. For a 12000-character
	 * text, the calls at 0 and 5000 each add 5000, and the call at 10000 adds the remaining 2000.
	 */
	final int appendChunk(final String text, final int posit, final int size) {
		
	    // 最後の場合はぴったりにする
	    final int fixed_size = posit + pageSize >= text.length() ? text.length() - posit : size; 
	    
	    final int appliedSize = fixed_size; 
	    final CharSequence chunk = text.subSequence(posit, posit + fixed_size);
	    textView.append(chunk); 
	    
	    return appliedSize; 
	}
	
	public final void show() {
	
	    // Nothing is shown if the asset could not be read or was empty.
	    if (context == null || text == null || text.length() == 0) { 
	    	
	    	return ;
	    } 
	    
	    // データ生成
	    textView = new TextView(context);
	    offset += appendChunk(text, offset, pageSize);
        
	    nextButton = new Button(context);
	    nextButton.setText(R.string.ggee_Main_Next); 
	    nextButton.setOnClickListener(new NextPageClickListener(this));
	    
	    final LinearLayout layout = new LinearLayout(context);
	    layout.setOrientation(LinearLayout.VERTICAL);
	    layout.addView(textView);
	    layout.addView(nextButton);
	    
	    final ScrollView scroll = new ScrollView(context);
	    scroll.addView(layout);
	    
	    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setView(scroll);
	    builder.setNegativeButton(
	        context.getString(R.string.ggee_MainFinish_OKButton), 
	        new CancelClickListener(this));
	    
	    builder.setCancelable(true);
	    
	    builder.show();
	}
}
