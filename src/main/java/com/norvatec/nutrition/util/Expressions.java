/*
 * When the class loads, the static block fills the two lists from the images and names arrays,
 * matching them by position. ExpressionUtil finds a token's index in the name list and decodes the
 * drawable at that same index in the image list, so both arrays must stay in the same order.
 */
package com.norvatec.nutrition.util;

import com.norvatec.nutrition.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoticons of the topic and reply editors: each picture (a drawable id) and, at the same
 * index, the text token that stands for it in a post, e.g. "[爱你]".
 */
public class Expressions {
	/**
	 * These lists are public and can be changed; adding to or removing from only one of them
	 * shifts every later index out of step with the other.
	 */
	public static List<Integer> expressionImgList = new ArrayList<Integer>();
	public static List<String> expressionImgNameList = new ArrayList<String>();

	static {
		// Position here is the emoticon's index; add a new picture at the same position as its
		// token in names.
		int[] images = {
			R.drawable.aini, R.drawable.aini2, R.drawable.aixinchuandi, R.drawable.aotuman, R.drawable.baibai,
			R.drawable.beishang, R.drawable.binggun, R.drawable.bishi, R.drawable.bizui, R.drawable.buyao2,
			R.drawable.chijing, R.drawable.dahaqian, R.drawable.dangao, R.drawable.dianying, R.drawable.ding,
			R.drawable.feiji, R.drawable.fengshan, R.drawable.fennu, R.drawable.fuyun, R.drawable.ganbei,
			R.drawable.ganmao, R.drawable.geili, R.drawable.good, R.drawable.guzhang, R.drawable.haha,
			R.drawable.haixiu, R.drawable.han, R.drawable.hehe, R.drawable.heixian, R.drawable.heng,
			R.drawable.hongsidai, R.drawable.huatong, R.drawable.huaxin, R.drawable.hufen, R.drawable.jiong,
			R.drawable.kafei, R.drawable.keai, R.drawable.kelian, R.drawable.ku, R.drawable.kun, R.drawable.lai2,
			R.drawable.landeli, R.drawable.lazhu, R.drawable.lei, R.drawable.liwu, R.drawable.lvsidai,
			R.drawable.maozi, R.drawable.meng, R.drawable.nanhai, R.drawable.nu, R.drawable.nvhai, R.drawable.ok2,
			R.drawable.qian, R.drawable.qiche, R.drawable.qinqin, R.drawable.quantou2, R.drawable.ruo2,
			R.drawable.shachenbao, R.drawable.shengbing, R.drawable.shenma, R.drawable.shiwang, R.drawable.shizhong,
			R.drawable.shouji, R.drawable.shoutao, R.drawable.shuai, R.drawable.shuai4, R.drawable.shudaizi,
			R.drawable.shuijiao, R.drawable.shuye, R.drawable.sikao, R.drawable.taikaixin, R.drawable.taiyang,
			R.drawable.touxiao, R.drawable.tu, R.drawable.tuzi, R.drawable.wabishi, R.drawable.weifeng,
			R.drawable.weiqu, R.drawable.weixiao, R.drawable.wenhao, R.drawable.woshou, R.drawable.wuliao,
			R.drawable.xianhua, R.drawable.xiaoku, R.drawable.xin, R.drawable.xingxing, R.drawable.xiongmao,
			R.drawable.xixi, R.drawable.xu, R.drawable.xuehua, R.drawable.yangtuo, R.drawable.ye, R.drawable.yinxian,
			R.drawable.yiwen, R.drawable.youhengheng, R.drawable.yue, R.drawable.yun, R.drawable.zan,
			R.drawable.zhuakuang, R.drawable.zhutou, R.drawable.zuiyou, R.drawable.zuohengheng };
		// Tokens keep their brackets because ExpressionUtil matches "[", then one or more
		// characters that are not brackets, then "]", and looks up the whole match; a token with a
		// bracket inside it could never match. If two entries share a token, indexOf returns the
		// first, so the picture of the later one never shows.
		String[] names = {
			"[爱你]", "[比心]", "[爱心传递]", "[奥特曼]", "[拜拜]", "[悲伤]", "[冰棍]", "[鄙视]", "[闭嘴]", "[不要]", "[吃惊]",
			"[打哈欠]", "[蛋糕]", "[电影]", "[顶]", "[飞机]", "[风扇]", "[愤怒]", "[浮云]", "[干杯]", "[感冒]", "[给力]",
			"[good]", "[鼓掌]", "[哈哈]", "[害羞]", "[汗]", "[呵呵]", "[黑线]", "[哼]", "[红丝带]", "[话筒]", "[花心]", "[互粉]",
			"[囧]", "[咖啡]", "[可爱]", "[可怜]", "[酷]", "[困]", "[来]", "[懒得理你]", "[蜡烛]", "[泪]", "[礼物]", "[绿丝带]",
			"[帽子]", "[萌]", "[男孩儿]", "[怒]", "[女孩儿]", "[ok]", "[钱]", "[汽车]", "[亲亲]", "[拳头]", "[弱]", "[沙尘暴]",
			"[生病]", "[神马]", "[失望]", "[时钟]", "[手机]", "[手套]", "[衰]", "[帅]", "[书呆子]", "[睡觉]", "[树叶]", "[思考]",
			"[太开心]", "[太阳]", "[偷笑]", "[吐]", "[兔子]", "[挖鼻屎]", "[微风]", "[委屈]", "[微笑]", "[问号]", "[握手]", "[无聊]",
			"[鲜花]", "[笑哭]", "[心]", "[星星]", "[熊猫]", "[嘻嘻]", "[嘘]", "[雪花]", "[羊驼]", "[耶]", "[阴险]", "[疑问]",
			"[右哼哼]", "[月亮]", "[晕]", "[赞]", "[抓狂]", "[猪头]", "[最右]", "[左哼哼]" };
		// The loop runs over images.length, so names needs at least that many entries; any names
		// beyond that length are never added.
		for (int i = 0; i < images.length; i++) {
			expressionImgList.add(images[i]);
			expressionImgNameList.add(names[i]);
		}
	}
}
