/*
 * Binds a list of GarageListData items to list_item_view rows, each showing an icon, up to three
 * colored labels and a radio button that reflects the item's checked flag. getView reuses recycled
 * rows through a ViewHolder stored as the view's tag and fills them from getItem. It also wires
 * each radio button to the listener set by setOnItemRadioBtnClickListener, passing the row
 * position. When the adapter is finalized, every item's icon is released.
 */
package com.norneria.smagara;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;
import java.util.Objects;

public class SingleChoiceAdapter extends ArrayAdapter<GarageListData>{

	/**
	 * The same list handed to the superclass; getCount and getItem read it directly, so changes
	 * made to it elsewhere show up at the next bind.
	 */
	private List<GarageListData> gList;
	
	//Other Event Handler
	private AdapterView.OnItemClickListener sRadioBtnClkLstner = null;

	public SingleChoiceAdapter(Context context, int textViewResourceId,
			List<GarageListData> objects) {
		super(context, textViewResourceId, objects);
		gList = objects;
	}

	/**
	 * Walks every item by index through getCount and getItem; requireNonNull throws on a null
	 * entry, which stops the icons after it from being released.
	 */
	private void sDestruction(){
		for(int i = 0; i < this.getCount(); i ++){
			GarageListData garageList = Objects.requireNonNull(this.getItem(i));
			garageList.ReleaseIcon();//Free bmp to recycle
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try{
			super.finalize();
		}
		finally{
			// Placed in finally so the icons are released even if the superclass finalizer throws.
			this.sDestruction();
		}
	}
	
	@Override
	public int getCount() {
		return gList.size();
	}
	
	@Override
	public GarageListData getItem(int position) {
		return gList.get(position);
	}
	
	private static class ViewHolder {
		ImageView imgView;
		TextView label;
		TextView label2;
		TextView label3;
		RadioButton rdBtn;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are looked up once and kept in the holder.
		if (convertView == null) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.list_item_view, null);

		holder = new ViewHolder();
		holder.imgView = convertView.findViewById(R.id.list_img);
	    holder.label = convertView.findViewById(R.id.list_tx1);
	    holder.label2 = convertView.findViewById(R.id.list_tx2);
	    holder.label3 = convertView.findViewById(R.id.list_tx3);
	    holder.rdBtn = convertView.findViewById(R.id.list_radio);
	    
		convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set when it was created, so the
			// findViewById lookups are skipped.
			holder = (ViewHolder) convertView.getTag();
		}

		GarageListData rowItem = getItem(position);

		holder.imgView.setImageBitmap(Objects.requireNonNull(rowItem).getIcon());

		String label_txt =rowItem.getLabel();
		// Null and empty labels both leave blank text; the item's color is applied only when there
		// is text to show.
		if(null!=label_txt&&!label_txt.isEmpty()){
		holder.label.setText(label_txt);
		holder.label.setTextColor(rowItem.getLabel_Col());
		}
		else{
		holder.label.setText("");
		}
		
		label_txt =rowItem.getLabel2();
		if(null!=label_txt &&!label_txt.isEmpty()){
		holder.label2.setText( rowItem.getLabel2());
		holder.label2.setTextColor(rowItem.getLabel2Col());
		}
		else{
		holder.label2.setText("");	
		}
		
		label_txt =rowItem.getLabel3();
		if(null!=label_txt&&!label_txt.isEmpty()){
		holder.label3.setText(label_txt);
		holder.label3.setTextColor(rowItem.getLabel3Col());
		}
		else{
		holder.label3.setText("");	
		}
		
		// Set on every bind, because a recycled row would otherwise keep the previous item's
		// checked state.
		holder.rdBtn.setChecked(rowItem.isChecked());
		
		// A new listener is attached on each bind so that the captured position matches the row
		// now shown; the callback gets a null parent and the id from getItemId.
		holder.rdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null!=sRadioBtnClkLstner){
					sRadioBtnClkLstner.onItemClick(null, v, position, getItemId(position));
				}
			}
		});
		
		return convertView;
	}
	
	//Event Handler for other
	public void setOnItemRadioBtnClickListener(AdapterView.OnItemClickListener scb){
		// Passing null switches the radio click callback off again.
		sRadioBtnClkLstner = scb;
	}
	
}
