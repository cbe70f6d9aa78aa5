/*
 * Builds, once at class load, the server endpoint addresses and the fixed label tables that the
 * rest of the client reads as static fields. A base address comes from the system property
 * nutrition.server, and every URL constant is that base joined to a server path, so the property
 * must be set before this class is first used. The nutrient arrays are parallel tables indexed
 * together, and the int constants are distinct tags.
 */
package com.norvatec.nutrition.api;

public class API {
	/**
	 * Read once during static initialisation, and each URL below is concatenated from this value
	 * at that moment. Assigning ROOT later leaves them pointing at the old base. The property
	 * value needs no trailing slash, since the value X becomes X + "/nutritionserver".
	 */
	public static String ROOT = System.getProperty("nutrition.server", "http://203.0.113.10") + "/nutritionserver";
	/**
	 * Same property as ROOT but without the "/nutritionserver" suffix, so it addresses the server
	 * root itself.
	 */
	public static String CMSROOT = System.getProperty("nutrition.server", "http://203.0.113.10");
	public static String WEIXINAPPID = "YOUR_WEIXIN_APP_ID";
	/**
	 * Built after ROOT in textual order, which Java static initialisation follows, so ROOT is
	 * already set here.
	 */
	public static String WEIXINSHAREHTML = ROOT+"/html/download.html";
	
	/**
	 * The three image folders differ only in their size segment, and a file name is appended after
	 * the closing slash.
	 */
	public static String RECIPEIMAGEPATH_BIG = ROOT+"/recipesbig/";
	public static String RECIPEIMAGEPATH_MIDDLE = ROOT+"/recipesmiddle/";
	public static String RECIPEIMAGEPATH_SMALL = ROOT+"/recipesmall/";
	
	//获取模板详细内容
	public static String URL_GETTEMPLATE = ROOT + "/template/template/getTemplate/";
	
	//获取用户列表
	public static String URL_GETUSERS = ROOT+"/user/user/getUsers/";
	
	//老带新注册
	public static String URL_USERREGISTER = ROOT+"/user/user/register/";
	
	/**
	 * Like most endpoints here it ends with a slash, so a caller appends parameters as further
	 * path segments.
	 */
	public static String URL_USERCHECKIN = ROOT+"/user/user/checkIn/";
	
	//删除用户
	public static String URL_USERDELETEBYID = ROOT+"/user/user/deleteByid/";

	//用户登陆
	public static String URL_USERLOGIN = ROOT+"/user/user/userLogin/";
	//用户登录注册
	public static String URL_LOGINUSERREGISTER = ROOT+"/user/user/userRegister/";
	
	//用户绑定
	public static String URL_USERBIND = ROOT+ "/user/user/bindUser/";
	
	
	
	//对比版本
	public static String URL_VERSIONUPDATE = ROOT+"/version/version/getVersion/";
	
	//获取apk列表
	public static String URL_GETAPPS = ROOT+"/download/download/getApps/";
	
	//下载文件路径
	public static String URL_DOWNLOAD = ROOT+"/download/download/download?filename=";
	/**
	 * Unlike URL_DOWNLOAD, which takes the file name as the filename query parameter, this form
	 * takes it as a path segment.
	 */
	public static String URL_DOWNLOAD2 = ROOT+"/download/download/download/";
	
	//反馈
	public static String URL_USERFEEDBACK = ROOT + "/feedback/feedBack/feedback/";
	
	
	/**
	 * Paired with URL_NUTRITION_GROUP: the paths differ only in the final segment.
	 */
	public static String URL_NUTRITION = ROOT + "/nutrition/nutrition/nutrition/";
	
	public static String URL_NUTRITION_GROUP = ROOT + "/nutrition/nutrition/nutritionForGroup/";
	
	/**
	 * Despite the name, this points at the recipe service's getRecipeAllinfoById path, not the
	 * template service.
	 */
	public static String URL_GETTEMPLATE_ALL = ROOT+"/recipe/recipe/getRecipeAllinfoById/";
	
	/**
	 * Same recipe service path as URL_GETTEMPLATE_ALL, differing only in the final segment.
	 */
	public static String URL_GETMATERIALS_WEIGHT = ROOT+"/recipe/recipe/getMaterialWeights/";
	
	//recipeType/getRecipeTypes/  菜谱类型
	public static String URL_GET_RECIPE_TYPE = ROOT+"/recipe/recipeType/getRecipeTypes/";
	
	//recipeType/getRecipeSubTypes/ 每个类型中包含的子类型
	public static String URL_GET_RECIPE_SUB_TYPE = ROOT+"/recipe/recipeType/getRecipeSubTypes/";
	
	//recipeType/getRecipes/ 查询该样式的菜谱
	public static String URL_GET_RECIPES = ROOT+"/recipe/recipeType/getRecipes/";
	/**
	 * Served by the same template service as URL_GETTEMPLATE.
	 */
	public static String URL_TEMPLATE_CATALOG= ROOT+"/template/template/getCatalog/";
	
	/**
	 * Six distinct int tags spaced ten apart, from 20 to 70, so any two compare unequal.
	 */
	public static final int userSelect = 20;
	public static final int heightSelect = 30;
	public static final int weightSelect = 40;
	public static final int recipeSelect = 50;
	public static final int groupNameEdit = 60;
	public static final int weightInput = 70;
	
	
	//营养元素集合
	public static final String[] findElements = {"energy", "protein", "fat" , "carbohydrates" , "ca","p","k", "na", "fe", "zn","se","cu", "ve", "vb1","vb2","vc"};
	/**
	 * Parallel to findElements. The same index names the same nutrient, for example index 0 is
	 * "energy", 能量 and (千卡), so all three arrays must keep the same order and length of 16.
	 */
	public static final String[] findElementsNames = {"能量","蛋白质","脂肪","碳水化合物","钙","磷","钾","钠","铁","锌","硒","铜","维生素E","维生素B1","维生素B2","维生素C"};
	/**
	 * Index 10, for "se", is the only entry in 微克. Energy at index 0 is in 千卡, and the rest use 克
	 * or 毫克.
	 */
	public static final String[] findElementsUnit = {"(千卡)","(克)","(克)","(克)","(毫克)","(毫克)","(毫克)","(毫克)","(毫克)","(毫克)","(微克)","(毫克)","(毫克)","(毫克)","(毫克)","(毫克)"};
	/**
	 * Fixed display labels. Code that picks an entry by position depends on this order.
	 */
	public static final String[] fasts = {"早餐","午餐","晚餐"};
	public static final String[] workings = {"极轻","轻度","中度","重度"};
	public static final String[] crow = {"一般人群","孕期","哺乳期"};
	/**
	 * Three entries, one for each three-month stage of pregnancy.
	 */
	public static final String[] pregnancy = {"怀孕初期(0-3个月)","怀孕中期(4-6个月)","怀孕后期(7-9个月)"};
	
	
	//today get下列一条菜
	public static String URL_GET_TODAY_PACKAGE = ROOT+"/foodpackage/foodPackage/getToadyPackage/";
	//today get下列一条菜
	public static String URL_GET_RANDOM_RECIPES = ROOT+"/recipe/recipe/getAdviceRecipe/";
	
	// today get今日知识
	public static String URL_GET_TODAY_KNOWLAGE = ROOT+"/knowledge/knowledge/getTodayKnowngeList/";
	
	// get food package types
	public static String URL_GET_PACKAGE_TYPES = ROOT+"/foodpackage/foodPackage/getPackageTypes/";
	
	// get food package list by type
	public static String URL_GET_PACKAGE_LIST_BY_TYPE = ROOT+"/foodpackage/foodPackage/getPackages/";
	
	//get food package by package id
	public static String URL_GET_PACKAGE_RECIPE_LIST_BY_ID = ROOT+"/foodpackage/foodPackage/getPackageRecipeById/";
	
	//get package evaluate list
	public static String URL_GET_PACKAGE_EVALUATE_BY_ID = ROOT + "/foodpackage/foodPackage/getPackageEvaluateById/";
	
	//普通用户注册  老带新注册
	public static String URL_TRYUSERREGISTER = ROOT+"/user/user/tryUserregister/";
	
	//默认用户上传头像
	public static String URL_USERAVATORUPLOAD = ROOT+"/user/user/avatorUpload/";
	
	/**
	 * Paired with URL_GET_FOODESTIMATE_DETAIL under the same foodEstimate path.
	 */
	public static String URL_GET_FOODESTIMATE_TYPES = ROOT+"/foodestimate/foodEstimate/getTypes/";
	
	public static String URL_GET_FOODESTIMATE_DETAIL = ROOT+"/foodestimate/foodEstimate/getDetail/";
	
	//get materials types
	public static String URL_GET_MATERIALS_TYPES = ROOT+"/materials/materialsType/getMaterialsTypes/";
	
	/**
	 * Served by the materialsType service, like URL_GET_MATERIALS_TYPES.
	 */
	public static String URL_GET_MATERIALS_DETAIL = ROOT+"/materials/materialsType/getMaterials/";
	
	/**
	 * Two recipe lookups under the same path, one by materials id and one by name.
	 */
	public static String URL_GET_RECIPE_BY_MATERILAS = ROOT+"/recipe/recipe/getRecipesByMaterialsID/";
	
	public static String URL_GET_RECIPE_BY_NAMES = ROOT+"/recipe/recipe/getRecipesByName/";
	
	//get user blog mainpage
	public static String URL_GET_USER_BLOG_INFO = ROOT+"/bbs/topic/getUserBlogInfo/";
	
	
	//获取用户关注专题列表
	public static String URL_GET_USERFOCUS_SPECIALS = ROOT+"/bbs/special/getUserFocusSpecials/";
	
	//获取系统推荐专题列表
	public static String URL_GET_SYSTEMADVICE_SPECIALS = ROOT+"/bbs/special/getSystemAdviceSpecials/";
	
	
	
	//获取所有专题所属的类
	public static String URL_GET_CLASSES = ROOT+"/bbs/class/getClasses/";
	//获取分类专题列表
	public static String URL_GET_SPECIALSBYCLASS = ROOT+"/bbs/class/getSpecialsByClass/";
	
	//用户关注专题
	public static String URL_USER_FOCUS_SPECIAL = ROOT+"/bbs/special/userFocusSpecial/";
	
	//用户取消专题
	public static String URL_USER_FOCUS_SPECIAL_CANCEL = ROOT + "/bbs/special/userFocusSpecialCancel/";
	
	//根据专题获取话题列表
	public static String URL_GET_TOPIC_BY_SPECIAL = ROOT + "/bbs/topic/getTopics/";
	//根据专题获取公告列表
	public static String URL_GET_NOTICE_BY_SPECIAL = ROOT + "/bbs/topic/getNotice/";
	
	//用户发表话题
	public static String URL_TOPIC_PUBLISH = ROOT + "/bbs/topic/topicUpload/";
	
	//根据话题id获取话题内容
	public static String URL_GETTOPICINFO = ROOT+"/bbs/topic/getTopicInfo/";
	
	//根据话题id获取话题评论列表
	public static String URL_GETREPLY_LIST = ROOT + "/bbs/reply/getReplysByTopicId/";
	
	//用户发表评论
	public static String URL_REPLY_PUBLISH = ROOT + "/bbs/reply/replyUpload/";
	
	//获取用户发布的话题
	public static String URL_GETUSERPUBLISHED_TOPICS = ROOT+"/bbs/topic/getUserPublishedTopics/";
	
	/**
	 * Under the user service, like the history and group-name updates below.
	 */
	public static String URL_GET_CHILD_LEVEL = ROOT + "/user/user/getChildLevel/";
	//历史记录更新
	public static String URL_USER_HISTORY_UPDATE = ROOT + "/user/user/userHistoryUpdate/";
	//group名称更改
	public static String URL_GROUP_NAME_UPDATE= ROOT + "/user/user/groupNameUpdate/";
	
	/**
	 * Another recipe service endpoint, returning weight units by id.
	 */
	public static String URL_GET_RECIPE_WEIGHT_UNIT = ROOT + "/recipe/recipe/getRecipeWeightUnitsById/";
	
	/**
	 * The group variant shares the evaluate service path and differs only in the last segment.
	 */
	public static String URL_RECIPE_EVALUATE = ROOT +"/evaluate/evaluate/evaluate/";
	public static String URL_RECIPE_EVALUATE_FOR_GROUP = ROOT+"/evaluate/evaluate/evaluateForGroup/";
	/**
	 * Served by the materialsType service, like the other materials endpoints.
	 */
	public static String URL_GET_POPULAR_MARTRIALS = ROOT+"/materials/materialsType/getPopularMaterials/";
	
}
