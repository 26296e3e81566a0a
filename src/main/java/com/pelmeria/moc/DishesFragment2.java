/*
 * Shows one category's dish list with an item-code search box, a side-menu toggle and a bill
 * button. The category is kept both in a field and in the arguments, so a fragment rebuilt by
 * Android through the no-argument constructor restores it in onCreate. Each text change replaces
 * the list's adapter. Blank trimmed text shows the category; anything else searches every
 * category. onDetach uses reflection to set the base Fragment's private child fragment manager
 * field to null.
 */
package com.pelmeria.moc;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.pelmeria.mobilesoc.MainActivity;
import com.pelmeria.mobilesoc.R;
import com.pelmeria.smartorder.util.GlobalParam;

import java.lang.reflect.Field;

@SuppressWarnings("deprecation")
public class DishesFragment2 extends Fragment {

    private Button billprint_bt;
	DishesAdapter2 dishesAdapter;
	FragmentActivity meactivity;
	ListView dish_list;
	Button dish_menu_bt;
	final String TAG="DishesFragment2";
	private GlobalParam theGlobalParam;
	ViewGroup.LayoutParams params ;
	int categoryID;
	/**
	 * Stores the category both directly and in the arguments bundle. The bundle is what survives
	 * when the fragment is recreated.
	 */
	public DishesFragment2(int categoryID){
		this.categoryID = categoryID;
		Bundle args = new Bundle();
		args.putInt("categoryID", categoryID);
		setArguments(args);
	}
	/**
	 * Android uses the no-argument constructor when it recreates a fragment; the category then
	 * comes back from the arguments in onCreate.
	 */
	public DishesFragment2(){
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Restores the category after recreation. Without arguments it keeps its current value.
		if (getArguments() != null) categoryID = getArguments().getInt("categoryID");
		meactivity = getActivity();
		theGlobalParam=(GlobalParam)meactivity.getApplication();  //获取theapp
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
			Bundle savedInstanceState) {  
		Log.i("-----onCreateView------","--------------------");
		
		//重置Activity的软键盘模式，避免键盘覆盖部分控件。
		meactivity.getWindow().setSoftInputMode(39);
		
        View view = inflater.inflate(R.layout.fragment_dish, container, false);
		dish_menu_bt = (Button)view.findViewById(R.id.dish_menu_bt);
		dish_menu_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG,"onClick:dish_menu_bt");
				// Toggles the side menu: opens it when hidden, otherwise goes back to the content.
				if(!((MainActivity)meactivity).isMenuVisible){
					((MainActivity)meactivity).scrollToMenu();
				}else{
					((MainActivity)meactivity).scrollToContent();
				}
			}
		});
		
        dish_list = (ListView) view.findViewById(R.id.dish_list);
        billprint_bt = (Button)view.findViewById(R.id.billprint_bt);
        billprint_bt.setOnClickListener(new View.OnClickListener() {  
	         @Override  
	         public void onClick(View v) {			    
	        	 Log.i(TAG,"onClick:billprint_bt");
	             Log.i("PHPDB", "已經點擊了帳單的按鈕。");

				 // The tab is checked first: checking it opens a plain cart, which the
				 // print-on-open cart then replaces.
				 ((MainActivity)getActivity()).setRadioGroupCheckedById(R.id.mydish_rb);
				 ((MainActivity)getActivity()).changeToCartView(1);

	         }  
	     }  );

        dish_id_et = (EditText)view.findViewById(R.id.dish_id_et);
		dish_id_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Reads the field instead of s and trims it, so text of only spaces still selects
				// category mode. Each change builds a new adapter, which queries the data again.
				String search = dish_id_et.getText().toString().trim();
				if(search.equals("")){
					dishesAdapter=new DishesAdapter2(meactivity,categoryID,null);
					dish_list.setAdapter(dishesAdapter);
				}else{
					dishesAdapter=new DishesAdapter2(meactivity,categoryID,search);
					dish_list.setAdapter(dishesAdapter);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
        
		// The first adapter runs in category mode, since no search text exists yet.
		dishesAdapter=new DishesAdapter2(meactivity,categoryID,null);
        dish_list.setAdapter(dishesAdapter);		
        return view;
     }
	 
	EditText dish_id_et;
	
	

	  @Override
	  public void onDetach() {
		  super.onDetach();

		  Log.i(TAG,"onDetach:DishesFragment2");
	      try {
	          // If the field is missing or not accessible, the error is rethrown unchecked, so
	          // detaching fails instead of going on silently.
	          Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
	          childFragmentManager.setAccessible(true);
	          childFragmentManager.set(this,null);
	      } catch (NoSuchFieldException e) {  
	          throw new RuntimeException(e);
	      } catch (IllegalAccessException e) {
	          throw new RuntimeException(e);
	      }
	  }

}
