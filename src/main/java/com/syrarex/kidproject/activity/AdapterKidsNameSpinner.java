/*
 * Supplies spinner rows, one per Device in the list, each showing the kid's name and a head image.
 * The name falls back to a default string resource when it is null. The image is decoded from a
 * file under ConstantParams.imagePath named by the device id, with a drawable used when decoding
 * returns null. Rows are recycled through a ViewHolder kept in the view's tag. setData only swaps
 * the list reference, so the caller must notify the adapter itself.
 */
package com.syrarex.kidproject.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrarex.kidproject.R;
import com.syrarex.kidproject.db.Device;
import com.syrarex.kidproject.util.BitmapUtil;
import com.syrarex.kidproject.util.ConstantParams;

import java.io.File;
import java.util.List;

public class AdapterKidsNameSpinner extends BaseAdapter {

    private Context context;
    private List<Device> listDev;


    public AdapterKidsNameSpinner(Context context, List<Device> listDev) {
        super();
        this.context = context;
        this.listDev = listDev;
    }

    @Override
    public int getCount() {
        // Unlike getItem, this has no null check, so listDev must be non-null whenever the spinner
        // asks for a count.
        return listDev.size();
    }

    @Override
    public Device getItem(int position) {
        if(listDev!=null) {
            return listDev.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids refer to different devices after setData replaces
        // the list.
        return position;
    }

    public void setData(List<Device> listDev) {
        this.listDev = listDev;
    }
    class ViewHolder {
        TextView tv;
        ImageView imageHead;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated once and its two child views are cached in a ViewHolder, so
        // recycled rows skip findViewById.
        if(convertView==null) {
            viewHolder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.item_kidsname_spinner, null);
            viewHolder.imageHead=(ImageView)convertView.findViewById(R.id.imageView1);
            viewHolder.tv=(TextView)convertView.findViewById(R.id.names);
            convertView.setTag(viewHolder);
        } else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        Device dev=getItem(position);
        if(dev!=null) {
            viewHolder.tv.setText(dev.getNameOfKid());
            // The name is set first and then overwritten with the default resource when it is
            // null.
            if (dev.getNameOfKid() == null) {
                viewHolder.tv.setText(R.string.baby_default_name);
            }
            // The path is plain concatenation of the directory and the device id, and the bitmap
            // is decoded again on every getView call.
            Bitmap bitmap= BitmapUtil.getBitmapFromUri(context, Uri.fromFile(new File(ConstantParams.imagePath+dev.getDevice_id())));
            Log.e("yyyy", "bitmap:" + bitmap+ "    file :"  + ConstantParams.imagePath+dev.getDevice_id());
            // Both branches set the image, so a recycled row never keeps the previous kid's
            // picture.
            if(bitmap!=null) {
                viewHolder.imageHead.setImageBitmap(bitmap);
            }
            else{
                viewHolder.imageHead.setImageResource(R.drawable.babyhead_image);
            }
        }
        return convertView;
    }


}
