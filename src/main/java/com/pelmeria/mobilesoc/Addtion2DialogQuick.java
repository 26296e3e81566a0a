/*
 * Shows a dialog where the user picks add-on sub-dishes for one dish, then reports the chosen
 * items and the resulting prices. onCreate reads app settings and the screen width into a
 * row-width budget. It then calls getLsSubDishGroup, which picks the groups that apply to the
 * dish. initView then lays out one header per group and wraps checkboxes into horizontal rows by
 * estimated text width. The checkbox listener keeps chlsSub and selectNumArr up to date and asks
 * calcuSelectNumPrice to enforce per-group limits. On OK, onClick reads that shared state to build
 * a SubDishInfo and the dish price for the caller's listener.
 */
package com.pelmeria.mobilesoc;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmeria.model.Dish;
import com.pelmeria.model.SubDish;
import com.pelmeria.model.SubDishGroup;
import com.pelmeria.model.SubDishInfo;
import com.pelmeria.smartorder.util.GlobalParam;
import com.pelmeria.sqlite.DBView;
import com.pelmeria.util.IsChineseOrNot;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The ok and cancel buttons share this dialog's onClick, which tells them apart by view id.
 */
public class Addtion2DialogQuick extends Dialog implements View.OnClickListener {

	protected static final String TAG = "Addtion2DialogQuick";

	Context context;
	Button ok, btncontinue, cancel;


	/**
	 * id is handed back unchanged as the position (setPos) in the SubDishInfo built on OK, while
	 * dishId selects the dish whose groups and prices are used.
	 */
	int id;
	int dishId;
	BigDecimal extraprice;
	String dishmemo;
	private DBView dbView;
	int addType;

	private String dollarSign;

	private GlobalParam theGlobalParam;

	IsChineseOrNot isChineseOrNot;

	private LinearLayout flavorLinearLayout;
	private LinearLayout tempoldLinearLayout;

	public List<SubDishGroup> lsSubDishGroup;
	List<SubDish> lsSubDish;    //分组中的子菜列表

	int modifier_quantity;

	/**
	 * Running width estimate of the current checkbox row, in the units of lengthStr and length,
	 * compared against xdp and reset to 0 after each group.
	 */
	float lyoutlong = 0;
	/**
	 * Row width budget set in onCreate; an item whose added width would reach it starts a new row.
	 */
	int xdp = 0;
	private String testString;
	/**
	 * Sub-dish ids in the order they were checked, which is also the order of names, ids and
	 * counts in the OK result and decides which order-type-1 price is applied last.
	 */
	private List<Integer> chlsSub = new ArrayList<>();
	public HashMap<Integer, Integer> selectNumArr;  //保存选择的附加信息数量, key:subid, value:数量值
	public HashMap<Integer, View> listViewSelectNum; //保存附加信息的View

	/**
	 * Called only from the OK branch of onClick; cancel dismisses without notifying it.
	 */
	DialogOkQuickListener theListener;

	public Addtion2DialogQuick(Context context) {
		super(context);
	}

	/**
	 * dish_additions must not be null, because split is called on it here.
	 */
	public Addtion2DialogQuick(Context context, int theme, int id, int dishId, int comefrom, String memo,
							   BigDecimal extraprice,DialogOkQuickListener listener, int addtype, String dish_additions ) {
		super(context, theme);
		this.context = context;
		this.dishId = dishId;
		this.id = id;
		this.extraprice = extraprice;
		this.dishmemo = memo;
		this.addType = addtype;
		Log.i("PHPDB","addType is "+addType);
		String[] dish_add_arr = dish_additions.split(",");

    	Log.i("PHPDB","dish_additions: "+ dish_additions);
		Log.i("PHPDB","dish_add_arr: "+ dish_add_arr.toString());

		theListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_dish_addinfo_extra_quick2);
		dbView = DBView.getInstance(context);
		// The cast requires the application object to be a GlobalParam.
		theGlobalParam = (GlobalParam) context.getApplicationContext();

		isglobalSubdish = theGlobalParam.getUiSet().getModifier()==1?true:false;  //==1 时使用global 子菜模式，否则使用本地子菜模式

		lang = theGlobalParam.getCurlanguage();
		dollarSign = theGlobalParam.getDollarSign();

		flavorLinearLayout = (LinearLayout) findViewById(R.id.layAddition);
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(this);
		cancel = (Button) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		selectNumArr = new HashMap<>();
		listViewSelectNum = new HashMap<>();

		// 按屏幕宽度决定每行可显示的长度
		DisplayMetrics dm = getScreenWH();
		int dmwidth = dm.widthPixels;

		float density = dm.density;
		int densityDPI = dm.densityDpi;
		Log.i(TAG,"獲取屏幕的密度：density:" + density +";"+densityDPI);
		testString = density +";"+ dmwidth;
		// Example: a 1280-pixel-wide screen at density 2.0 gives 60 / 2 = 30, and a 1024-pixel
		// screen at density 1.0 keeps 50; other widths start from 45.
		if(dmwidth == 1280){
			xdp = 60;
		}else if(dmwidth == 1024){
			xdp = 50;
		}else{
			xdp = 45;
		}
		xdp = (int)(xdp / density);
		Log.i(TAG,"DisplayMetrics::" + dm.widthPixels +";density:"+ density +";xdp:"+ xdp );

		// getLsSubDishGroup has to run first, because initView builds its views only from the
		// lsSubDishGroup list it fills.
		getLsSubDishGroup();

		initView();
	}

	private boolean isglobalSubdish;
	int lang;

	/**
	 * 獲取附加信息
	 */
	public void getLsSubDishGroup() {
		// Picks the candidate groups either from the dish's own modifier list or from the
		// database, then keeps those linked to the dish's category or linked to none.
		Log.i(TAG,"getLsSubDishGroup");
		/*
			1.得到分类信息
			2.得到菜品可用的附加信息组
			 */
		Dish mydish = theGlobalParam.getDishByDishid(dishId);
		// The dish must be found here, since its category id drives the group filter further down.
		int category_id = mydish.getCategory_id();
		Log.i("PHPDB","the dishId is "+dishId+"; categoryid is " + category_id);
		int modifier_group = theGlobalParam.getUiSet().getModifierGroup();

		String ids = "";
		int idCount = 0;

		Log.i(TAG,"modifier_group:"+modifier_group);


		lsSubDishGroup = new ArrayList<SubDishGroup>();
		List<SubDishGroup> lsSubDishGroupTmp = new ArrayList<SubDishGroup>();

		if (modifier_group == 0) {
			//==0,按菜品的modifier中的分组id查找群组
			String DishModifier = mydish.getModifier().replace("null", "").replace("Null", "").replace("NULL", "").replace("[]","");
			// Removing the null spellings and "[]" turns an empty or missing modifier list into an
			// empty string, so no JSON parse is attempted. A value such as "[3,7]" becomes ids
			// "3,7," and idCount 2.
			Log.i("PHPDB","DishModifier.trim:" + DishModifier.trim());
			if (!((DishModifier.trim()).isEmpty()) && (!DishModifier.trim().equals("null"))) {
				try {
					// idCount is set only after the parse succeeds, so malformed JSON leaves it at
					// 0 and no groups are queried. optInt yields 0 for entries that are not
					// numbers.
					JSONArray ja = new JSONArray(DishModifier.trim());
					idCount = ja.length();
					for (int k = 0; k < ja.length(); k++) {
						ids += (ja.optInt(k) + ",");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("PHPDB","ids:" + ids);
			}

			if (idCount > 0) {
				// Drops the trailing comma, turning "3,7," into "3,7" for the id query.
				ids = ids.substring(0, ids.length() - 1);
				lsSubDishGroupTmp = dbView.queryGlobalSubDishGroupByIds(lang, ids);
			}
		}else{
			if (isglobalSubdish) {
				//查詢所有global子菜分類
				lsSubDishGroupTmp = dbView.queryGlobalSubDishGroup(lang);
			} else {
				lsSubDishGroupTmp = dbView.querySubDishGroup(lang, dishId);
			}
		}
		int ii = 0;
		for (int groupIndex = 0; groupIndex < lsSubDishGroupTmp.size(); groupIndex++) {
			String linked_cateogry_str = lsSubDishGroupTmp.get(groupIndex).getLinked_category();
			Log.i("PHPDB","THE linked_cateogry_str IS: " + linked_cateogry_str);
			if (linked_cateogry_str == null){
				linked_cateogry_str = "";
			}

			int[] cateArr = lsSubDishGroupTmp.get(groupIndex).getLinked_category_arr(linked_cateogry_str);
			Log.i("PHPDB", "the cateArr length is" + cateArr.length);
			// A group is kept when its linked categories include the dish's category, or when it
			// lists no categories at all.
			if (lsSubDishGroupTmp.get(groupIndex).checkInLinked_category(cateArr, category_id) || cateArr.length <= 0) {
				ii++;
				List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
				if (isglobalSubdish) {
					lsSubDish = dbView.queryGlobalSubDishForGroup(lang, lsSubDishGroupTmp.get(groupIndex).getSubdish_group());
				} else {
					lsSubDish = dbView.querySubDishForGroup(lang, dishId, lsSubDishGroupTmp.get(groupIndex).getSubdish_group());
				}

				for (int j = 0; j < lsSubDish.size(); j++) {
					HashMap<String, Object> temHashMap = new HashMap<String, Object>();
					temHashMap.put("subid", lsSubDish.get(j).getSubdish_id());
					temHashMap.put("additional_info", lsSubDish.get(j).getDish_additional_info());
					if (lsSubDish.get(j).getPrice().intValue() > 0) {
						temHashMap.put("subdish_price", lsSubDish.get(j).getPrice());
					}else {
						temHashMap.put("subdish_price", "");
					}
					temHashMap.put("print_name", lsSubDish.get(j).getPrint_name());
					temHashMap.put("subprinterid", lsSubDish.get(j).getPrintid());
					temHashMap.put("ischecked", false);
					tempList.add(temHashMap);
				}

				lsSubDishGroup.add(lsSubDishGroupTmp.get(groupIndex));
			}else {
                Log.i(TAG, "分组：" + lsSubDishGroupTmp.get(groupIndex).getSubdish_groupname() + "已经被跳过。");
            }

		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void initView() {
		// Rebuilds the whole add-on area. Each group gets a header view followed by rows of
		// checkboxes, and a row is added to flavorLinearLayout when it overflows or when its
		// group's last item is placed.
		Log.i(TAG,"initView");
		// Clearing first keeps a repeated call from stacking a second copy of the groups.
		this.flavorLinearLayout.removeAllViews();
		if (this.lsSubDishGroup == null || this.lsSubDishGroup.size() == 0) {
			return;
		}

		//用於分隔分組顯示
		tempoldLinearLayout = new LinearLayout(context);
		tempoldLinearLayout.setOrientation(LinearLayout.HORIZONTAL);  //水平方向
		for (SubDishGroup sdg : this.lsSubDishGroup) {
			//對每個分組進行附加信息的編排
			int tmpgroup = sdg.getSubdish_group();

			LayoutInflater myLayoutInflater = LayoutInflater.from(context);
			if (myLayoutInflater != null) {
				View convertView = myLayoutInflater.inflate(R.layout.addition_item_cagtegory, null);
				if (convertView != null) {
					TextView category_name = (TextView) convertView.findViewById(R.id.category_name);
					category_name.setText(sdg.getSubdish_groupname());
					this.flavorLinearLayout.addView(convertView);

					// Each group starts on a fresh row below its header, so items from different
					// groups never share a row.
					LinearLayout tempnewLinearLayout = new LinearLayout(context);
					tempnewLinearLayout.setOrientation(LinearLayout.HORIZONTAL);  //水平方向

					tempoldLinearLayout = tempnewLinearLayout;
				}
			}
			if (isglobalSubdish) {
				lsSubDish = dbView.queryGlobalSubDishForGroup(lang, tmpgroup);
			} else {
				lsSubDish = dbView.querySubDishForGroup(lang, dishId, tmpgroup);
			}

			// A group whose sub-dish query returns null gets only its header.
			if (lsSubDish == null) {
				continue;
			}

			for (int subIndex = 0; subIndex < lsSubDish.size(); subIndex++) {
				SubDish sDish = lsSubDish.get(subIndex);
				Log.i(TAG,"===subdish信息===" + sDish.getDish_additional_info() + "::dishid:" + sDish.getDish_id() + "::subdishid" + sDish.getSubdish_id());
				String tmpsubinfo = sDish.getDish_additional_info();
				// Only a positive price is appended, for example "Egg $1.50"; free items show
				// their text alone.
				if (sDish.getPrice().signum() > 0) {
					tmpsubinfo = sDish.getDish_additional_info() + " " + dollarSign + sDish.getPrice();
				}

				// Example: when modifier_quantity is not 1, three items of width 4 add 8 each,
				// giving 8, 16 and 24; with xdp 30, a fourth such item would reach 32 and move to
				// a new row.
				float tmpsubinfoLength = lengthStr(tmpsubinfo);
				if (this.modifier_quantity == 1){
					lyoutlong += tmpsubinfoLength + 5 + 10;
				}else{
					lyoutlong += tmpsubinfoLength + 4 ;
				}
				Log.i(TAG,"lyoutlong:" + lyoutlong +  ";subinfo length:" + length(tmpsubinfo) + ";xdp:" + xdp);
				// 当前行放得下时加入当前行，否则换新行
				if (lyoutlong < xdp) {
					CheckBox cbtn = new CheckBox(context);
					LinearLayout tempchkLinearLayout = new LinearLayout(context);
					cbtn.setTag(sDish.getSubdish_id());
					cbtn.setTextColor(Color.WHITE);
					cbtn.setText(tmpsubinfo);

					//===反顯選擇項
					for (Integer sdi: chlsSub) {
						if (sdi == sDish.getSubdish_id()) {
							cbtn.setChecked(true);
							break;
						}
					}

					// The listener is attached after the checked state is restored, so restoring a
					// previous choice does not run it.
					cbtn.setOnCheckedChangeListener(mycheckboxlistener);

					tempchkLinearLayout.setPadding(0, 8, 8, 8);

					tempchkLinearLayout.addView(cbtn);

					if (this.modifier_quantity == 1){
					}
					tempoldLinearLayout.addView(tempchkLinearLayout);
					// The last item of a group flushes the row, because no later overflow will add
					// it.
					if (lsSubDish.size() == subIndex + 1) {
						this.flavorLinearLayout.addView(tempoldLinearLayout);
					}
				} else {
					// The overflowing item opens the next row, so the width restarts at that
					// item's own estimate, measured with length rather than lengthStr, plus 15.
					lyoutlong = length(tmpsubinfo) + 5 + 10;
					// If the first item after a header already overflows, the row added here is
					// the still-empty row created after the header.
					this.flavorLinearLayout.addView(tempoldLinearLayout);

					LinearLayout tempnewLinearLayout = new LinearLayout(context);
					tempnewLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

					tempoldLinearLayout = tempnewLinearLayout;

					CheckBox cbtn = new CheckBox(context);
					LinearLayout tempchkLinearLayout = new LinearLayout(context);
					cbtn.setTag(sDish.getSubdish_id());
					cbtn.setTextColor(Color.WHITE);
					cbtn.setText(tmpsubinfo);
					cbtn.setOnCheckedChangeListener(mycheckboxlistener);

					//===反顯選擇項
					for (Integer sdi: chlsSub){
						if (sdi == sDish.getSubdish_id()){
							cbtn.setChecked(true);
							break;
						}
					}

					tempchkLinearLayout.setPadding(0, 8, 8, 8);
					tempchkLinearLayout.addView(cbtn);

					if (this.modifier_quantity == 1){
					}

					tempoldLinearLayout.addView(tempchkLinearLayout);
					if (lsSubDish.size() == subIndex + 1) {
						this.flavorLinearLayout.addView(tempoldLinearLayout);
					}
				}
			}

			// Each group's rows start their width count from zero.
			lyoutlong = 0;
		}

		// Resets the container's scroll offset to the top after the rebuild.
		flavorLinearLayout.scrollTo(flavorLinearLayout.getLeft(), 0);

	}

	/**
	 * 設置選中事件
	 */
	CheckBox.OnCheckedChangeListener mycheckboxlistener = new CheckBox.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
									 boolean isChecked) {
			// On check, the id and a count of 1 are recorded before the limit test, so the test
			// counts this click too.
			if (isChecked) {
				// The tag holds the sub-dish id set in initView.
				int subId = Integer.parseInt(buttonView.getTag().toString());
				chlsSub.add(subId);  //存储选择的附加信息
				selectNumArr.put(subId, 1); //存储选择的附加信息 数量

				if(!calcuSelectNumPrice(subId)){
					chlsSub.remove((Integer) Integer.parseInt(buttonView.getTag().toString()));
					selectNumArr.put(subId, 0); //存储选择的附加信息 数量
					// Unchecking here runs this listener again with isChecked false, which removes
					// the id once more (no effect if absent) and may reset the count.
					buttonView.setChecked(false);
				}
			} else {
				// The cast makes this List.remove(Object), removing the id value rather than the
				// element at that index.
				chlsSub.remove((Integer) Integer.parseInt(buttonView.getTag().toString()));
                int subId = Integer.parseInt(buttonView.getTag().toString());
                Log.i(TAG, "reset subId:" + subId);

				// 如果有对应的数量view,则将选择的数量复位为1
                if (listViewSelectNum.containsKey(subId) && listViewSelectNum.get(subId) != null) {
					// Only ids that have a registered quantity view get their count reset to 1.
					selectNumArr.put(subId, 1);
                }
			}
		}

	};


    /**
     * Returns false when the clicked item's group has a selection limit and the current selections
     * in that group, including the click, exceed it. In that case it also shows a toast.
     */
    public boolean calcuSelectNumPrice(int subId) {
        int selected_number = 0;
        boolean isCanChecked = true;
        SubDishGroup clickSubDishGroup = null;
        int clickGroupId = 0;
        Log.i(TAG, "calcuSelectNumPrice:" + subId);

        //得到本次操作的DishGroupId
        if (subId > 0) {
            // If subId is not positive or either lookup fails, clickSubDishGroup stays null and
            // the method returns true with no limit check.
            SubDish clickSubdish = theGlobalParam.getSubDishBySubId(subId);
            if (clickSubdish != null) {
                clickSubDishGroup = dbView.querySubDishGroupBySubId(lang, clickSubdish.getSubdish_group());
                if (clickSubDishGroup != null) {
                    clickGroupId = clickSubDishGroup.getSubdish_group();
                }
            }else {
                Log.i(TAG, "clickSubdish is null");
            }
        }
        Log.i(TAG, "clickGroupId:" + clickGroupId);

        //得到本组中选择的数量
        if (chlsSub != null && chlsSub.size() > 0) {
            for (Integer subdishId : chlsSub) {
                // An id with a stored count adds that count when its group matches the clicked
                // group, or 1 if the count is 0 or less. Ids in other groups add nothing.
                if (selectNumArr.containsKey(subdishId)) {
                    SubDish subdish = theGlobalParam.getSubDishBySubId(subdishId);
                    //只计算group相同时数量.
                    if (subdish != null && subdish.getSubdish_group() == clickGroupId) {
                        if (selectNumArr.get(subdishId) > 0) {
                            selected_number += selectNumArr.get(subdishId);
                            Log.i(TAG, "selected_number1:" + selected_number + ";subdishId:" + subdishId);
                        } else {
                            selected_number += 1;
                            Log.i(TAG, "selected_number2:" + selected_number + ";subdishId:" + subdishId);
                        }
                    }
                } else {
                    // An id with no stored count adds 1 whatever its group.
                    selected_number += 1;
                    Log.i(TAG, "selected_number3:" + selected_number + ";subdishId:" + subdishId);
                }

            }
        }
        Log.i(TAG, "selected_number:" + selected_number);
        //比对额度数量
        if ((clickSubDishGroup != null)
                && clickSubDishGroup.getAdd_price() != null
                && clickSubDishGroup.getAdd_price().intValue() <= 0
                && clickSubDishGroup.getSelected_num() > 0) {
            // The limit applies only to groups whose add price has an integer part of 0 or less
            // and whose selected_num is positive. An add price of 0.5 truncates to 0, so such a
            // group is still limited.
            int groupLimit = clickSubDishGroup.getSelected_num();
            Log.i(TAG, "selected_number:" + selected_number + ";groupLimit:" + groupLimit);
            // Example: with a limit of 2 and two items already checked at count 1, checking a
            // third gives 3 > 2, so the listener undoes that check.
            if (selected_number > groupLimit) {
                // The string resource carries a {limit_count} placeholder that is replaced with
                // the group limit.
                String message = theGlobalParam.getApplicationContext()
                        .getString(R.string.addition_limit_count).replace("{limit_count}", groupLimit + "");
                Toast.makeText(theGlobalParam.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                isCanChecked = false;
            }
        }else {
            Log.i(TAG, "clickSubDishGroup is null");
        }
        return isCanChecked;

    }


    /*=========================================================================================
    *   获取屏幕大小和尺寸
    *=======================================================================================*/


	protected DisplayMetrics getScreenWH() {
		// Used by onCreate for the pixel width and density that set xdp.
		return context.getResources().getDisplayMetrics();
	}

	/*=========================================================================================
	*   计算字符串位数
	*=======================================================================================*/
/*
中文算2位。英文，标点符号和数字算1位。
 */
	public float lengthStr (String str) {
		// Counts a Chinese character as 2 and any other character as 1, for example "Egg 加蛋" gives
		// 4 + 4 = 8.
		Log.i(TAG,"lengthStr:" + str);
		float len = 0;
		// The isEmpty check skips any empty piece that split("") produces, so it never adds to the
		// length.
		String tmpsubinfo_arr[] = str.split("");
		for (int ii = 0; ii < tmpsubinfo_arr.length ; ii++) {
			if (tmpsubinfo_arr[ii] != null && !tmpsubinfo_arr[ii].isEmpty()){
				boolean isCh = isChineseOrNot.isChinese(tmpsubinfo_arr[ii]);
				if (!isCh){
					len += 1;
				}else{
					len += 2;
				}
			}
		}
		return len;

	}

	public boolean isLetter(char c) {
		// Integer division by 0x80 is 0 only for char values below 128, so this is true exactly
		// for ASCII characters.
		int k = 0x80;
		return c / k == 0 ? true : false;
	}

	public float length(String s) {
		if (s == null) return 0;        //把参数赋值给char数组
		char[] c = s.toCharArray();     //定义一个变量计算长度
		float len = 0;      //循环字符串
		// Each ASCII character counts 1 and any other counts 2.2, so "Egg 加蛋" gives 4 + 2 × 2.2 =
		// 8.4.
		for (int i = 0; i < c.length; i++) {
			len++;          //判断该字符是否为字母
			if (!isLetter(c[i])) {
				len += 1.2;
			}
		}
		return len;
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ok:
				String subInfo="";
				String subIdsInfo="";
				String subInfoNums="";
				BigDecimal addtionPrice = new BigDecimal(0);
				// The dish's own price is the default; a selected order-type-1 sub-dish can
				// replace it below.
				BigDecimal dishPrice = new BigDecimal(0);
				BigDecimal subdishTotalPrice = new BigDecimal(0);
				Dish mydish = theGlobalParam.getDishByDishid(dishId);
				if (mydish != null) {
					dishPrice = mydish.getDish_price();
				}
				HashMap<Integer,Integer> groupSelectNumArr = new HashMap<Integer,Integer>(); //记录分组及选择数量
				BigDecimal groupPrice = new BigDecimal(0);

				if(chlsSub.size() > 0){
					for (int i = 0; i< chlsSub.size(); i++){
                        // Builds comma-separated names, ids and counts in chlsSub order while
                        // summing sub-dish prices.
                        int subId = chlsSub.get(i);
						SubDish subdish = theGlobalParam.getSubDishBySubId(chlsSub.get(i));
						// A sub-dish the lookup cannot find has no name or price to send, so it is left out.
						if (subdish == null) continue;
						int groupId = subdish.getSubdish_group();
                        Log.i(TAG, "groupId:" + groupId);

						if (subInfo == null) {
							subInfo = subdish.getDish_additional_info() + ", ";
							subIdsInfo = subdish.getSubdish_id() + ", ";
						} else {
							subInfo += ( subdish.getDish_additional_info() + ", ");
							subIdsInfo += (subdish.getSubdish_id() + ", ");
						}


						// A sub-dish without a stored count is reported with a count of 1.
						if (selectNumArr.containsKey(subId)) {
							subInfoNums += (String.valueOf(selectNumArr.get(subId)) + ", ");
						}else{
							subInfoNums += ("1, ");
						}


						int curGroupSelectNum = 0;
						if (groupSelectNumArr.containsKey(groupId)){
							curGroupSelectNum =	groupSelectNumArr.get(groupId);
						}
						int cur_select_num = 1;  //默认选择值是1.
						if (selectNumArr.containsKey(subId)){
							cur_select_num = selectNumArr.get(subId);
						}
						// groupSelectNumArr accumulates the chosen quantity per sub-dish group.
						curGroupSelectNum = curGroupSelectNum + selectNumArr.get(subId);
						groupSelectNumArr.put(groupId,curGroupSelectNum);

                        Log.i(TAG, "curGroupSelectNum:"+curGroupSelectNum + ";select_num:" + String.valueOf(selectNumArr.get(subId)));
                        Log.i(TAG, "subdish order type:" + subdish.getOrder_type()); // 1: 以子菜价格覆盖菜品价格

                        BigDecimal addPrice;
                        // Order type 1 replaces the dish price with the sub-dish price and adds
                        // nothing to the add-on total. If several are selected, the one latest in
                        // chlsSub wins.
                        if (subdish.getOrder_type() == 1){
                            dishPrice = subdish.getPrice();
                            Log.i(TAG, "reset dishPrice:" + dishPrice);

                            addPrice = new BigDecimal(0);
                        } else {
                            // Example: a 1.50 sub-dish with count 2 adds 3.00 to
                            // subdishTotalPrice.
                            addPrice = subdish.getPrice().multiply(new BigDecimal(cur_select_num));
                        }
						subdishTotalPrice = subdishTotalPrice.add(addPrice);
                        Log.i(TAG, "subInfo:" + subInfo +"subdish_price" + subdish.getPrice());

					}

					// Strips the trailing ", " from all three lists. When every selected id failed
					// its lookup, subInfo stays empty and nothing is trimmed.
					if (subInfo != null && subInfo.length() > 2) {
						subInfo = subInfo.substring(0, subInfo.length() - 2);
						subIdsInfo = subIdsInfo.substring(0, subIdsInfo.length() - 2);
						subInfoNums = subInfoNums.substring(0, subInfoNums.length() - 2);
					}


					//bean置数.
					SubDishInfo sdi = new SubDishInfo();
					sdi.setAddtionPrice(subdishTotalPrice);
					sdi.setSubids(subIdsInfo);
					sdi.setSubinfo(subInfo);
					sdi.setDishid(dishId);
					sdi.setPos(this.id);
					sdi.setExtraprice(new BigDecimal(0));
					sdi.setMemo("");
					// The caller receives the add-on total and the possibly replaced dish price
					// before the dialog closes.
					theListener.refreshParent(sdi,dishPrice);
					dismiss();
				}else{
					Log.i(TAG, "沒有選擇附加資訊");
					// With nothing selected, the result carries empty lists, a zero add-on total
					// and the dish's own price.
					SubDishInfo sdi = new SubDishInfo();
					sdi.setAddtionPrice(new BigDecimal(0));
					sdi.setSubids("");
					sdi.setSubinfo("");
					sdi.setDishid(dishId);
					sdi.setPos(this.id);
					sdi.setExtraprice(new BigDecimal(0));
					sdi.setMemo("");
					theListener.refreshParent(sdi,dishPrice);
					dismiss();
				}
				break;
			case R.id.cancel:
				// Cancel closes the dialog without calling the listener, so the caller keeps its
				// previous state.
				Log.i(TAG, "onClick:cancel");
				dismiss();
		}

	}

}
