/*
 * Detects when the dishes in an order add up to a set combo and records that combo.
 * checkAddComboOrderDetail walks the combo list held by GlobalParam and keeps only combos whose
 * weekday and time window, checked by checkComboOrderTime, cover the current moment. It then
 * claims unassigned order details category by category, up to each required count. When every
 * category is filled exactly, a priced combo line is appended to the cart and the member lines are
 * repriced to their extras; otherwise the tentative claims are undone.
 */
package com.pelmeria.smartorder.util;

import android.content.Context;
import android.util.Log;

import com.pelmeria.model.ComboCategoryItem;
import com.pelmeria.model.DishCombo;
import com.pelmeria.model.OrderDetail;
import com.pelmeria.sqlite.DBManager;
import com.pelmeria.sqlite.DBView;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ComboOrderUtil {
    private DBView dbView;
    private DBManager dbManager;
    /**
     * Supplies the combo definitions, the current weekday and time, order detail queries, signing
     * and cart writes, so every lookup and update below goes through it.
     */
    private GlobalParam theGlobalParam;
    private Gson gson = new Gson();
    private Context context;
    private String TAG = "ComboOrderUtil";

    public ComboOrderUtil(DBView dv, DBManager dm, GlobalParam gp, Context c) {
        this.dbView = dv;
        this.dbManager = dm;
        this.theGlobalParam = gp;
        this.context = c;
    }

    public void deleteComboOrder() {

    }

    /**
     * Returns true only when both the current weekday and the current time fall inside the combo's
     * window; a null combo gives false.
     */
    public boolean checkComboOrderTime(DishCombo dishCombo) {
        Log.i(TAG, "checkComboOrderTime");
        if (dishCombo == null) return false;
        int curWeek = theGlobalParam.getCurWeek();
        int start_day = theGlobalParam.weekDayStrToInt(dishCombo.getStart_day());
        int end_day = theGlobalParam.weekDayStrToInt(dishCombo.getEnd_day());
        Log.i(TAG, "start_day:" + start_day + ";end_day:"+end_day+";curWeek:"+curWeek);
        // 先检查时间段，不是套餐供应时段，返回
        // 没有设置星期，则每天都供应; a start day after the end day wraps past Sunday (Friday to Monday)
        if ((start_day == 0) && (end_day == 0)) {
            // Both days zero means no weekday limit, so control falls through to the time check.
            ;
        } else if (start_day <= end_day ? (curWeek < start_day) || (curWeek > end_day)
                : (curWeek < start_day) && (curWeek > end_day)) {
            // When start exceeds end the window wraps: with start 5 and end 1, day 3 is rejected
            // (3<5 and 3>1), while day 6 and day 1 pass.
            return false;
        }
        // Start and end get seconds "00", while the midnight bound below gets "59", so a wrapping
        // window runs up to 23:59:59.
        long start_time = theGlobalParam.timeStrToDate(dishCombo.getStart_time(), "00");
        long end_time = theGlobalParam.timeStrToDate(dishCombo.getEnd_time(), "00");
        long nowTime = theGlobalParam.getCurTime();
        // 第一种情况，时间段在同一天内
        if (start_time <= end_time) {
            // The window is half-open, with the end excluded, and an equal start and end is read
            // as open all day.
            if (((start_time <= nowTime) && (nowTime < end_time)) || (start_time == end_time)) {
                Log.i(TAG, "时间段在同一天:在时间段内");
                return true;
            }
        } else {
            //第二种情况，时间段跨越了午夜12点,00:00 - end_time 跟此刻时间比较
            //start_time - 23:59 跟此刻时间比较
            long time0 = theGlobalParam.timeStrToDate("00:00", "00");
            // Crossing midnight, now matches if it lies between 00:00 and end_time or between
            // start_time and 23:59:59; for example 22:00 to 02:00 admits 01:00 and 23:00 but not
            // 12:00.
            long time1 = theGlobalParam.timeStrToDate("23:59", "59");
            if (((time0 <= nowTime) && (nowTime < end_time)) ||
                    ((start_time <= nowTime) && (nowTime < time1))) {
                Log.i(TAG, "时间段跨越午夜十二点:在时间段内");
                return true;
            }
        }
        return false;
    }

    /* 检查点菜单是否满足套餐，满足则插入套餐 */
    public void checkAddComboOrderDetail(String orderid) {
        Log.i(TAG, "orderId:" + orderid);
        /*
         * 比对时间是否在供应当中
         * 比对套餐内容是否是指定的菜品数或者菜品对应栏位是否有菜点
         * 如果matched，则插入套餐，同时将满足套餐的order_detail归入此套餐
         */
        List<DishCombo> dishComboList = theGlobalParam.getDishComboList();
        boolean isOK;
        if (dishComboList != null) {
            // Combos are tried in list order, and details claimed by an earlier matching combo
            // keep is_combo 1, so later combos cannot claim them again.
            for (DishCombo dishCombo : dishComboList) {
                // 检查在提供时间段
                if (checkComboOrderTime(dishCombo) == false) {
                    Log.i(TAG, "不在撞餐时间段内。");
                    continue;
                }
                // 在提供时段，开始检查order_detail里面装有满足的菜色吗
                List<ComboCategoryItem> comboCategoryItemList = dishCombo.getComboCategoryItem();
                if (comboCategoryItemList == null) continue;
                // 提取出有可能跟套餐有关联order_detail
                String categoryIds = "";
                for (ComboCategoryItem comboCategoryItem : comboCategoryItemList) {
                    if (comboCategoryItem.getCategory_id() > 0) {
                        // Builds a comma-joined list of positive category ids; for example items
                        // 3, 0 and 7 give "3,7" once the trailing comma is cut, and the string
                        // stays empty if none are positive.
                        categoryIds = categoryIds + comboCategoryItem.getCategory_id() + ",";
                    }
                }
                if(categoryIds.length() > 1)
                    categoryIds = categoryIds.substring(0, categoryIds.length()-1);
                Log.i(TAG, "categoryIds:" + categoryIds);
                // These are the candidate details for the combo's categories; the claiming below
                // marks them in memory before the combo is known to match.
                List<OrderDetail> orderDetailList = theGlobalParam.getOrderDetailByCategoryIds(categoryIds);
                List<OrderDetail> comboOrderDetail = new ArrayList<>();
                for (ComboCategoryItem comboCategoryItem : comboCategoryItemList) {
                    int category_id = comboCategoryItem.getCategory_id();
                    if (category_id <= 0) continue;
                    int select_num = comboCategoryItem.getSelect_num();
                    // Items with zero select_num are skipped here, and their member list is left
                    // as it was.
                    if (select_num == 0) continue;
                    int is_select_num = 0;
                    List<OrderDetail> comboOrderDetails = new ArrayList<>();
                    for (OrderDetail cOrderDetail : orderDetailList) {
                        Log.i(TAG, "cOrderDetail:" + cOrderDetail.getCategory_id() + ";" + category_id + ";getIs_combo:" +
                                cOrderDetail.getIs_combo() + ";select_num:" + select_num + ";" + is_select_num);
                        // 尚未归入套餐，且本分类未选满，则为套餐的成员
                        if ((category_id == cOrderDetail.getCategory_id()) &&
                                ((cOrderDetail.getIs_combo() == 0) && (is_select_num < select_num))) {
                            Log.i(TAG, "category_id:" + category_id + "=>" + cOrderDetail.getCategory_id());
                            Log.i(TAG, cOrderDetail.getDish_name() + " is selected.");
                            // A detail joins the first category it matches while that category is
                            // under its quota, and setting is_combo to 1 at once keeps it from
                            // being counted by another item or combo.
                            comboOrderDetail.add(cOrderDetail);
                            cOrderDetail.setIs_combo(1);
                            is_select_num++;
                            comboOrderDetails.add(cOrderDetail);
                        }
                    }
                    // The claimed list is stored on the item for the validation pass and, after a
                    // match, for repricing.
                    comboCategoryItem.setComboOrderDetails(comboOrderDetails);
                }
                // 检查在orderdetail里面是否满足套餐要求
                isOK = true;
                // Every positive-category item must have claimed exactly select_num details; for
                // example select_num 2 with only one matching dish leaves size 1 and the combo
                // fails.
                for (ComboCategoryItem comboCategoryItem : comboCategoryItemList) {
                    if (comboCategoryItem.getCategory_id() <= 0) continue;
                    List<OrderDetail> comboOrderDetails2 = comboCategoryItem.getComboOrderDetails();
                    if (comboOrderDetails2 == null) {
                        // 套餐中有一条不吻合则不成立
                        isOK = false;
                        break;
                    } else {
                        Log.i(TAG, "comboOrderDetails2 size:" + comboOrderDetails2.size());
                        if (comboOrderDetails2.size() == 0) {
                            isOK = false;
                            break;
                        } else {
                            if (comboCategoryItem.getSelect_num() != comboOrderDetails2.size()) {
                                isOK = false;
                                break;
                            }
                        }
                    }
                }
                Log.i(TAG,"isOK:" + isOK);
                if (isOK) {
                    // 把套餐写入到orderdetail中
                    Log.i(TAG, "把套餐写入到orderdetail中");
                    String dishName = dishCombo.getName();
                    BigDecimal dishPrice = dishCombo.getPrice();
                    BigDecimal bdzero = new BigDecimal(0);
                    int choosedDishNum = 1;
                    // seq is a random integer from 0 up to 8999999.
                    int seq1 = (int) (Math.random() * 9000000);
                    OrderDetail od1 = new OrderDetail();
                    od1.setSeq(seq1);
                    od1.setDish_id(-1);//生成的套餐在数据库中找不到菜品ID，所以不要定义为正式菜品ID
                    od1.setOrder_id(orderid);
                    od1.setStatus(0);
                    od1.setDish_name(dishName);
                    od1.setDish_printid(-1);
                    od1.setNumber(choosedDishNum);
                    od1.setDish_price(dishPrice);
                    // Quantity is fixed at 1, so the line total equals the combo price.
                    BigDecimal totalprice1 = dishPrice.multiply(new BigDecimal(choosedDishNum));
                    od1.setPrice(totalprice1);
                    od1.setDish_memo("");
                    od1.setDish_additons("");
                    od1.setDish_addtionids("");
                    od1.setDish_discount(100);
                    od1.setDish_addition_price(bdzero);
                    od1.setExtra_price(bdzero);
                    od1.setDiscountItem("No");
                    Date curDate1 = new Date(System.currentTimeMillis());
                    SimpleDateFormat sdf21 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String starttime1 = sdf21.format(curDate1);
                    od1.setStart_time(starttime1);
                    int randStr = theGlobalParam.getRandNumber();
                    // The sign input joins the order id, the fixed dish id -1 and a random number,
                    // and the resulting hash is passed to each member update below, tying those
                    // members to this combo line.
                    String md5_sign_str = od1.getOrder_id() + od1.getDish_id() + randStr;
                    String md5_sign = theGlobalParam.mkMD5(md5_sign_str);
                    od1.setMd5_sign(md5_sign);
                    Log.i(TAG,"md5_sign:" + md5_sign_str + ";" +  od1.getMd5_sign());
                    int num1 = theGlobalParam.GetMaxOrderDetailNum();
                    od1.setNum(num1);
                    // The combo line itself is not a member, so it gets combo flag 0, category 0
                    // and no parent.
                    od1.setIs_combo(0);
                    od1.setCategory_id(0);
                    od1.setParent_md5("");
                    od1.setShow(true);
                    // The combo line is added to the cart before the members are rewritten.
                    theGlobalParam.AppendCart(od1);
                    for (ComboCategoryItem comboCategoryItem : comboCategoryItemList) {
                        List<OrderDetail> comboOrderDetails2 = comboCategoryItem.getComboOrderDetails();
                        for (OrderDetail tmpOrder : comboOrderDetails2) {
                            Log.i(TAG,"comboOrderDetails2:" + comboCategoryItem.getCategory_id() + "=>"
                                + tmpOrder.getDish_name() + ";" + tmpOrder.getCategory_id());
                            BigDecimal dishPrice1 = new BigDecimal(0);
                            // Members lose their base price but keep what they add on: extra_price
                            // 2 and addition price 1 with number 2 give (0+2+1)×2 = 6.
                            BigDecimal totalprice = dishPrice1.add(tmpOrder.getExtra_price().add(tmpOrder.getDish_addition_price())).multiply(new BigDecimal(tmpOrder.getNumber()));
                            Log.i(TAG, "totalprice:" + totalprice);
                            // The arguments are the detail's num, combo flag 1, dish price 0, that
                            // total and the combo line's sign.
                            theGlobalParam.updateOrderDetail_combo(tmpOrder.getNum(), 1, dishPrice1, totalprice, md5_sign);
                        }
                    }
                } else {
                    Log.i(TAG,"重设is_combo的状态");
                    // 重设is_combo的状态
                    for (OrderDetail cOrderDetail : orderDetailList) {
                        // This undoes the tentative claims: details with no parent sign go back to
                        // is_combo 0, while those already tied to a combo keep their flag.
                        if ((cOrderDetail.getParent_md5() == null) || ((cOrderDetail.getParent_md5() == null) ||
                                (cOrderDetail.getParent_md5().isEmpty()))) {
                            cOrderDetail.setIs_combo(0);
                        }
                    }
                }
            }
        }
    }
}
