/*
 * Lists sub-dishes as text-and-checkbox rows and keeps each row's checked state in a map keyed by
 * position. The owner reads and updates that map directly, for example to count selections or
 * toggle a row, then calls notifyDataSetChanged so getView redraws the checkboxes from it.
 */
package com.pelmeria.mobilesoc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmeria.model.SubDish;

import java.util.HashMap;
import java.util.List;

public class MyCheckboxAdapter extends BaseAdapter {
    private LayoutInflater myLayoutInflater = null;
    private Context context;
    private List<SubDish> list;
    int where = 0;
    public MyCheckboxAdapter(List<SubDish> list,Context context){
        this.context=context;
        this.list=list;
        myLayoutInflater = LayoutInflater.from(context);
        isSelectedHashMap = new HashMap<>();
        // Starts with an entry for every position so getView can unbox a value for each row.
        initdata();
    }
    void initdata(){//初始化，设置所有CheckBox都为未选中
        for(int i=0;i<list.size();i++){
            getIsSelectedHashMap().put(i, false);//最初都是未选中
        }
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        where = position;
        ViewHolder2 myholder = null;
        if(convertView==null){
            myholder = new ViewHolder2();
            convertView=myLayoutInflater.inflate(R.layout.listview_item_tv_cb, null);
            myholder.tv = (TextView)convertView.findViewById(R.id.tv);
            myholder.cb = (CheckBox)convertView.findViewById(R.id.cb);
            convertView.setTag(myholder);
        }else
            myholder = (ViewHolder2)convertView.getTag();
        SubDish sd = list.get(position);
        // Each row shows the sub-dish's additional info followed by its price in parentheses.
        myholder.tv.setText(sd.getDish_additional_info() + "(" + sd.getPrice() + ")");
        // The state comes from the map, not the recycled checkbox, so a reused view does not keep
        // another row's check; a position with no entry would fail when unboxed.
        myholder.cb.setChecked(getIsSelectedHashMap().get(position));
        // Selected rows get the light blue text colour, all others white.
        if(getIsSelectedHashMap().get(position).booleanValue()){
            myholder.tv.setTextColor(Color.argb(255, 110, 179, 248));
        }else{
            myholder.tv.setTextColor(Color.WHITE);
        }
        return convertView;
    }
    public static class ViewHolder2 {
        public TextView tv;
        public CheckBox cb;
    }
    private HashMap<Integer, Boolean> isSelectedHashMap;// 连行号对应状态的HashMap

    public List<SubDish> getlist(){
        return this.list;
    }
    public HashMap<Integer, Boolean> getIsSelectedHashMap()
    {
        return isSelectedHashMap;
    }

    public void setIsSelectedHashMap( HashMap<Integer, Boolean> tIsSelectedHashMap)
    {
        // Stores the caller's map itself, so later changes the caller makes to it are seen here
        // too.
        this.isSelectedHashMap = tIsSelectedHashMap;
    }

    void setSelectedByPos(int pos,boolean isSelected){
        // Updates the state, then redraws the list so the checkbox matches.
        getIsSelectedHashMap().put(pos, isSelected);
        this.notifyDataSetChanged();
    }
}
