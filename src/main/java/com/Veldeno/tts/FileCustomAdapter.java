/*
 * Supplies one list row per string, inflating a new row layout on every getView call without
 * reusing convertView. The row's name button and its options button both get the string as their
 * tag, which the click handlers read back to find the item. The context must be an Activity,
 * because its layout inflater is taken by cast.
 */
package com.Veldeno.tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class FileCustomAdapter extends ArrayAdapter<String> {

  private Context context;
  private int layoutResourceId;
  /**
   * The same list passed to the superclass, so changes to it show up after the adapter is
   * notified.
   */
  private ArrayList<String> items;

  public FileCustomAdapter(Context context, int layoutResourceId, ArrayList<String> items) {
    super(context, layoutResourceId, items);
    this.layoutResourceId = layoutResourceId;
    this.context = context;
    this.items = items;
  }

  @SuppressLint("ViewHolder")
  	@Override
  public View getView(int position, View convertView, ViewGroup parent) {
	  
    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
    View row = inflater.inflate(layoutResourceId, parent, false);
	StringHolder holder = new StringHolder();
	holder.nameFile = this.items.get(position);

	holder.optionsButton = (ImageButton) row.findViewById(R.id.options_menu);
	holder.optionsButton.setTag(holder.nameFile);
	holder.wave = (ImageView) row.findViewById(R.id.rowIcon);
	holder.name = (Button) row.findViewById(R.id.rowName);
	holder.name.setTag(holder.nameFile);

	// The holder is stored on the row although rows are not reused.
	row.setTag(holder);
    setupItem(holder);
    return row;
  }

  private void setupItem(StringHolder holder) {
	  holder.name.setText(String.valueOf(holder.nameFile));
  }

  public static class StringHolder {
	  String nameFile;
	  ImageButton optionsButton;
	  ImageView wave;
	  Button name;
  }

}
