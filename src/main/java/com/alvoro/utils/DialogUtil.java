/*
 * Builds a bottom dialog with two wheels for choosing a province and one of its cities, both taken
 * from the built-in REGIONS table. A static block fills format_province once. showAddressDialog
 * builds a city list from the starting province. Each time the province wheel turns, it rebuilds
 * format_city and the city wheel's adapter. The confirm button closes the dialog and passes both
 * wheel positions to the caller's listener.
 */
package com.alvoro.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.alvoro.R;
import com.alvoro.view.wheelview.OnWheelChangedListener;
import com.alvoro.view.wheelview.WheelAdapter;
import com.alvoro.view.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The province and city picker of the bank address. format_province lists the provinces and
 * format_city the cities of the province last turned to, so the indices given to the listener
 * read the picked names from them.
 */
public class DialogUtil {

	/**
	 * p indexes format_province and city indexes format_city as it stood when the dialog was
	 * confirmed.
	 */
	public interface OnWheelSelectorListener {
		void onWheelSelect(int p, int city);
	}

	/**
	 * Each entry is a province name, a colon, then its cities separated by commas. For example,
	 * "海南省:海口市,三亚市,儋州市" gives one province with three cities.
	 */
	private static final String[] REGIONS = {
			"北京市:东城区,西城区,朝阳区,海淀区,丰台区,石景山区,通州区,昌平区",
			"天津市:和平区,河西区,南开区,河北区,滨海新区",
			"上海市:黄浦区,徐汇区,长宁区,静安区,浦东新区,闵行区",
			"重庆市:渝中区,江北区,南岸区,沙坪坝区,九龙坡区",
			"河北省:石家庄市,唐山市,保定市,邯郸市,廊坊市",
			"山西省:太原市,大同市,运城市,长治市",
			"内蒙古自治区:呼和浩特市,包头市,鄂尔多斯市,赤峰市",
			"辽宁省:沈阳市,大连市,鞍山市,锦州市",
			"吉林省:长春市,吉林市,四平市,延边州",
			"黑龙江省:哈尔滨市,齐齐哈尔市,大庆市,牡丹江市",
			"江苏省:南京市,苏州市,无锡市,常州市,南通市,徐州市",
			"浙江省:杭州市,宁波市,温州市,绍兴市,嘉兴市,金华市,台州市",
			"安徽省:合肥市,芜湖市,蚌埠市,安庆市",
			"福建省:福州市,厦门市,泉州市,漳州市",
			"江西省:南昌市,九江市,赣州市,上饶市",
			"山东省:济南市,青岛市,烟台市,潍坊市,临沂市",
			"河南省:郑州市,洛阳市,开封市,南阳市,新乡市",
			"湖北省:武汉市,宜昌市,襄阳市,荆州市",
			"湖南省:长沙市,株洲市,湘潭市,衡阳市,岳阳市",
			"广东省:广州市,深圳市,珠海市,佛山市,东莞市,汕头市,中山市",
			"广西壮族自治区:南宁市,柳州市,桂林市,北海市",
			"海南省:海口市,三亚市,儋州市",
			"四川省:成都市,绵阳市,德阳市,宜宾市,南充市",
			"贵州省:贵阳市,遵义市,六盘水市,安顺市",
			"云南省:昆明市,曲靖市,大理州,玉溪市",
			"西藏自治区:拉萨市,日喀则市,林芝市",
			"陕西省:西安市,宝鸡市,咸阳市,榆林市",
			"甘肃省:兰州市,天水市,酒泉市,白银市",
			"青海省:西宁市,海东市,海西州",
			"宁夏回族自治区:银川市,石嘴山市,吴忠市",
			"新疆维吾尔自治区:乌鲁木齐市,克拉玛依市,喀什地区,伊犁州" };

	public static List<String> format_province = new ArrayList<String>();
	public static List<String> format_city = new ArrayList<String>();

	static {
		for (String region : REGIONS) {
			// The province name is the text before the first colon.
			format_province.add(region.substring(0, region.indexOf(':')));
		}
	}

	/**
	 * Splits the text after the colon on commas; Arrays.asList gives a fixed-size list.
	 */
	private static List<String> citiesOf(int province) {
		String region = REGIONS[province];
		return Arrays.asList(region.substring(region.indexOf(':') + 1).split(","));
	}

	/**
	 * selected holds the starting positions as [province, city], so it needs at least two entries,
	 * such as {0, 0}.
	 */
	public static void showAddressDialog(Context context, int[] selected, final OnWheelSelectorListener listener) {
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyleBottom);
		View view = View.inflate(context, R.layout.dialog_wheelviews, null);
		final WheelView province = (WheelView) view.findViewById(R.id.wv_1);
		final WheelView city = (WheelView) view.findViewById(R.id.wv_2);
		province.setAdapter(new ListWheelAdapter(format_province));
		province.setCurrentItem(selected[0]);
		// Built from the wheel's current item after setCurrentItem, so the city list matches the
		// province shown.
		format_city = citiesOf(province.getCurrentItem());
		city.setAdapter(new ListWheelAdapter(format_city));
		city.setCurrentItem(selected[1]);
		province.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is the province index now shown; the city wheel gets a fresh adapter
				// over that province's cities.
				format_city = citiesOf(newValue);
				city.setAdapter(new ListWheelAdapter(format_city));
			}
		});
		view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the positions the wheels show at the moment of confirming.
				dialog.dismiss();
				listener.onWheelSelect(province.getCurrentItem(), city.getCurrentItem());
			}
		});
		dialog.setContentView(view);
		// Sits at the bottom of the screen, full width and as tall as its content.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	private static class ListWheelAdapter implements WheelAdapter {
		private final List<String> items;

		ListWheelAdapter(List<String> items) {
			this.items = items;
		}

		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public String getItem(int index) {
			return items.get(index);
		}

		@Override
		public int getMaximumLength() {
			// Length in characters of the longest item; 0 for an empty list.
			int max = 0;
			for (String item : items) {
				max = Math.max(max, item.length());
			}
			return max;
		}
	}
}
