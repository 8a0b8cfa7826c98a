/*
 * Builds a nested JSON tree for a node. It loads the node's stored JSON (id, text, leaf and, for
 * branches, an array of child ids) from RzprCommonBean.getTree, then recurses through
 * getChildrenItem for each child id. Every branch node gets a children array, which is empty when
 * no ids are stored.
 */
package cn.garrilix.picService;

import cn.garrilix.common.RzprCommonBean;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 获取空气质量树形列表的接口服务类
 */
public class RzprTreeService {
	
	/**
	 * 获取树形列表json格式字符串
	 * @param nodeId 父节点id
	 * @return 树形列表json格式字符串
	 */
	public String getTree(String nodeId) {
		String tree = null;
		try {
			//获取父节点内容
			String root = RzprCommonBean.getTree(nodeId);
			// If the root fails to load or parse, or a key is missing, the catch leaves tree null
			// and null is returned.
			JSONObject rootJson = JSONObject.fromObject(root);
			
			//封装返回的父节点数据
			JSONObject treeJson = new JSONObject();
			treeJson.put("id", rootJson.getString("id"));
			treeJson.put("text", rootJson.getString("text"));
			treeJson.put("leaf", rootJson.getBoolean("leaf"));
			
			//如果不是叶子节点，封装子节点列表信息
			if(!rootJson.getBoolean("leaf")){
				JSONArray children = new JSONArray();
				//获取父节点中保存的子节点id列表
				JSONArray childrenId = rootJson.getJSONArray("children");
				if(childrenId != null && childrenId.size()>0){
					for(Object id:childrenId){
						//获取子节点树形列表数据
						children.add(getChildrenItem((String) id));
					}
				}
			
				treeJson.put("children", children);
			}
			tree = treeJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tree;
	}
	
	/**
	 * 获取子节点树形列表信息
	 * @param childId 子节点id
	 * @return 返回子节点树形列表信息
	 */
	private JSONObject getChildrenItem(String childId){
		// A failing child is caught here and returned as a partial or empty object, so one bad
		// node does not stop the rest of the tree.
		JSONObject result = new JSONObject();
		try {
			//获取子节点内容
			String item = RzprCommonBean.getTree(childId);
			JSONObject itemJson = JSONObject.fromObject(item);
			
			//封装返回的子节点数据
			result.put("id", itemJson.getString("id"));
			result.put("text", itemJson.getString("text"));
			result.put("leaf", itemJson.getBoolean("leaf"));
			
			//如果不是叶子节点，封装子节点列表信息
			if(!itemJson.getBoolean("leaf")){
				JSONArray children = new JSONArray();
				//获取子节点中保存的孙子节点id列表
				JSONArray childrenId = itemJson.getJSONArray("children");
				if(childrenId != null && childrenId.size()>0){
					// Each id is cast to String; a non-string id throws, and this node is left
					// without its children key.
					for(Object id:childrenId){
						//获取孙子节点树形列表数据，递归调用
						children.add(getChildrenItem((String) id));
					}
				}
				result.put("children", children);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
