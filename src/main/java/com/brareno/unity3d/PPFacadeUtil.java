package com.brareno.unity3d;

import com.brareno.core.PPConfig;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.Notice;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.QuestRepeatType;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.ToastBannerType;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of PPFacade: model objects into the maps it sends to Unity as JSON (snake_case keys as
 * PPFacade's own maps use; dates as epoch ms, money as numbers, YN as "Y"/"N"), and Unity's ints
 * and strings into Java enums (ints are enum indexes; toast banner types are bit flags 1 << index).
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class PPFacadeUtil {

	public static String getYn(YN yn) {
		return yn == null ? null : yn.name();
	}

	public static Long getTime(Date date) {
		return date == null ? null : date.getTime();
	}

	public static BigDecimal getBigDecimal(String value) {
		return value == null ? null : new BigDecimal(value);
	}

	public static PPConfig.ApiServer convertUnityType_ApiServer(int type) {
		return PPConfig.ApiServer.values()[type];
	}

	public static SnsService convertUnityType_SnsType(int type) {
		return SnsService.values()[type];
	}

	public static Storage.StorageType convertUnityType_StorageType(int type) {
		return Storage.StorageType.values()[type];
	}

	public static EnumSet<ToastBannerType> convertUnityType_ToastBannerType(int flags) {
		EnumSet<ToastBannerType> set = EnumSet.noneOf(ToastBannerType.class);
		for (ToastBannerType t : ToastBannerType.values()) {
			if ((flags & (1 << t.ordinal())) != 0) set.add(t);
		}
		return set;
	}

	/** null or "" is no filter. */
	public static QuestRepeatType convertUnityToJava_QuestRepeatType(String type) {
		return type == null || type.length() == 0 ? null : QuestRepeatType.valueOf(type);
	}

	public static QuestCompleteType convertUnityToJava_QuestCompleteType(String type) {
		return type == null || type.length() == 0 ? null : QuestCompleteType.valueOf(type);
	}

	/** Same keys as PPFacade's own achievement list. */
	public static void Parse_Achievement(Map map, Achievement from) {
		map.put("achievementId", from.getAchievementId());
		map.put("title", from.getTitle());
		map.put("description", from.getDesc());
		map.put("points", from.getPoint());
		map.put("achieved", from.getDoneYn() == YN.Y ? 1 : 0);
		map.put("locked", from.getLockYn() == YN.Y ? 1 : 0);
		map.put("imageUrl", from.getImgUrl());
	}

	public static void Parse_Scores(Map map, Scores from) {
		map.put("start", from.getStart());
		map.put("next", from.getNext());
		map.put("total", from.getTotal());
		map.put("more", from.isHasMore());
		List list = new ArrayList();
		if (from.getList() != null) {
			for (Ranker r : from.getList()) {
				Map sub = new HashMap();
				Parse_Ranker(sub, r);
				list.add(sub);
			}
		}
		map.put("rankers", list);
	}

	public static void Parse_Ranker(Map map, Ranker from) {
		map.put("member_id", from.getMemberId());
		map.put("nickname", from.getNickname());
		map.put("profile_img_url", from.getProfileImgUrl());
		map.put("rank", from.getRank());
		map.put("score", from.getScore());
	}

	private static void parseProduct(Map map, ProductBase from) {
		map.put("product_id", from.getProductId());
		map.put("app_id", from.getAppId());
		map.put("product_name", from.getProductName());
		map.put("price_vat", getBigDecimal(from.getPriceVat()));
		map.put("price_org", getBigDecimal(from.getPriceOrg()));
		map.put("currency", from.getCurrency());
		map.put("inapp_id", from.getInappId());
		map.put("product_detail", from.getProductDetail());
		map.put("product_category", from.getProductCategory());
		map.put("crt_dt", getTime(from.getCrtDt()));
		map.put("upd_dt", getTime(from.getUpdDt()));
	}

	public static void Parse_AppProduct(Map map, AppProduct from) {
		parseProduct(map, from);
		map.put("use_type", from.getUseType());
		map.put("pay_type", from.getPayType());
	}

	/** Same keys as PPFacade's own game-currency product map (use_type always ""). */
	public static void Parse_VaProduct(Map map, VaProduct from) {
		parseProduct(map, from);
		map.put("use_type", "");
		map.put("app_cash_id", from.getAppCashId());
		map.put("cash", getBigDecimal(from.getCash()));
		map.put("point", getBigDecimal(from.getPoint()));
		map.put("mileage", getBigDecimal(from.getMileage()));
		map.put("display_yn", getYn(from.getDisplayYn()));
		map.put("bo_display_yn", getYn(from.getBoDisplayYn()));
	}

	/** remain_count is left to the caller. */
	public static void Parse_PurchaseResultLog(Map map, PurchaseResultLog from) {
		map.put("buy_id", from.getBuyId());
		map.put("product_id", from.getProductId());
		map.put("pay_id", from.getPayId());
		map.put("inapp_id", from.getInappId());
		map.put("crt_dt", getTime(from.getCrtDt()));
		map.put("upd_dt", getTime(from.getUpdDt()));
	}

	public static void Parse_VaAccount(Map map, VaAccount from) {
		map.put("account_id", from.getAccountId());
		map.put("app_id", from.getAppId());
		map.put("member_id", from.getMemberId());
		map.put("cash", getBigDecimal(from.getCash()));
		map.put("point", getBigDecimal(from.getPoint()));
		map.put("mileage", getBigDecimal(from.getMileage()));
		map.put("crt_dt", getTime(from.getCrtDt()));
		map.put("upd_dt", getTime(from.getUpdDt()));
	}

	public static void Parse_Quest(Map map, Quest from) {
		map.put("quest_id", from.getQuestId());
		map.put("questgroup_id", from.getQuestgroupId());
		map.put("title", from.getTitle());
		map.put("description", from.getDesc());
		map.put("repeat_type", from.getRepeatType()); // gson writes the name
		map.put("complete_type", from.getCompleteType());
		map.put("goal", from.getGoal());
		map.put("amount", from.getAmount());
		map.put("done_yn", getYn(from.getDoneYn()));
	}

	public static void Parse_QuestGroup(Map map, QuestGroup from) {
		map.put("questgroup_id", from.getQuestgroupId());
		map.put("title", from.getTitle());
		map.put("description", from.getDesc());
	}

	public static void Parse_Notice(Map map, Notice from) {
		map.put("notice_id", from.getNoticeId());
		map.put("title", from.getTitle());
		map.put("content", from.getContent());
		map.put("crt_dt", getTime(from.getCrtDt()));
	}
}
