/*
 * Turns a streamed JSON organization feed into lists of departments, users and user-department
 * links, driven by json-simple's ContentHandler callbacks. startObjectEntry records the current
 * key, and startArray sets dataSet to orgs or users when that key names the array. startObject
 * opens a fresh Department or User, primitive fills the open entity's fields and the top-level
 * status values, and endObject files the finished entity into the create, update or delete lists
 * by its operator code. The lists are never cleared, so results build up across everything one
 * instance handles. isEnd and isError report whether endJSON or an error value has ended the
 * parse.
 */
package com.minonix.iportal.util;

import com.minonix.iportal.db.contact.Department;
import com.minonix.iportal.db.user.DepartmentUser;
import com.minonix.iportal.db.user.User;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.parser.ContentHandler;

public class UpdateDeptUserParser implements ContentHandler {

	/**
	 * These are the codes compared against each entity's operator in endObject; an empty operator
	 * string is stored as 0, so it counts as a create.
	 */
	public static int Operator_Create = 0; // 批量：增加部门或人员操作的操作码
	public static int Operator_Update = 1; // 批量：修改部门或人员操作的操作码
	public static int Operator_Delete = 2; // 批量：删除部门或人员操作的操作码

	private Department dept;
	private User user;
	private DepartmentUser deptUser;
	
	private boolean end = false; // 解析状态
	private boolean isError = false; // 返回结果
	private Object value = ""; // 记录键值
	private String key = ""; // 记录键名
	/**
	 * This is empty until the first orgs or users array opens; endArray then only swaps between
	 * the two names, so it never becomes empty again.
	 */
	private String dataSet = ""; // 区分部门/人员数据集

	public String topOrgs; // 顶级部门ID
	public String ouVersion = ""; // 组织架构版本号
	public String permissions = ""; // 权限内容
	public int count = 0; // 数据总数量
	public String errorMsg = ""; // 错误信息内容

	public ArrayList<Department> newDepartmentList = new ArrayList<Department>(); // 新增部门列表
	public ArrayList<DepartmentUser> newDeptUserList = new ArrayList<DepartmentUser>(); // 新增人员部门关系记录(一个人员若属于多个部门，则此集合数量大于新增人员集合数量)
	public ArrayList<User> newUserList = new ArrayList<User>(); // 新增人员列表

	public ArrayList<Department> updateDepartmentList = new ArrayList<Department>(); // 修改部门列表
	public ArrayList<User> updateUserList = new ArrayList<User>(); // 修改人员列表

	public List<Long> delDeptList = new ArrayList<Long>(); // 删除部门ID列表
	public List<Long> delUserList = new ArrayList<Long>(); // 删除人员ID列表
	
	public boolean needclear = false; // 是否需要清空系统数据

	@Override
	public void startJSON() {

	}

	/**
	 * processData is an empty hook here, so ending the document only sets end.
	 */
	@Override
	public void endJSON() {
		end = true;
		processData();
	}

	public boolean isEnd() {
		return end;
	}

	public boolean isError() {
		return isError;
	}

	/**
	 * A closing array flips orgs to users and users to orgs; with an orgs array followed by a
	 * users array, dataSet is orgs again once both close, so any later object would be read as a
	 * department.
	 */
	@Override
	public boolean endArray() {

		if(dataSet.equals("orgs")) {
			dataSet = "users";
		} else if(dataSet.equals("users")) {
			dataSet = "orgs";
		}
		
		// Every callback returns false, which under json-simple's ContentHandler contract asks the
		// parser to stop after the event, so parsing goes on only if it is resumed.
		return false;
	}

	@Override
	public boolean endObject() {

		// List.contains compares with equals, so an entity already filed is not added twice, and a
		// repeated delete id (a Long compared by value) is listed once.
		if(dataSet.equals("orgs")) {
			if(dept != null) {
				// An operator outside 0 to 2 files the department nowhere, but dept is still
				// cleared below.
				if(dept.getOperator() == Operator_Create) {
					if(!newDepartmentList.contains(dept))
					newDepartmentList.add(dept);
				} else if(dept.getOperator() == Operator_Update) {
					if(!updateDepartmentList.contains(dept))
					updateDepartmentList.add(dept);
				} else if(dept.getOperator() == Operator_Delete) {
					if(!delDeptList.contains(dept.getId()))
					delDeptList.add(dept.getId());
				}
				dept = null;
			}
		} else if(dataSet.equals("users") && user != null) {
			
			// 部门人员关系
			String orgIds = user.getOrgIds();
			// Links are built for every user object, whatever its operator, deletes included. With
			// orgIds "3,,7" the split gives "3", "" and "7"; the empty piece is skipped, giving
			// two links, to departments 3 and 7, each carrying the user's id, sort, mtc and mtn. A
			// non-numeric piece throws NumberFormatException.
			if(orgIds!=null){
				String[] orgs = orgIds.split(",");
				for(int i = 0;i < orgs.length;i++){
					String org = orgs[i];
					if(org!=null && org.length()!=0){
						// startObject already made deptUser, so the first piece reuses it; it is
						// nulled after each add so later pieces get their own object.
						if(deptUser == null){
							deptUser = new DepartmentUser();
						}
						deptUser.setDeptId(Long.parseLong(org));
						deptUser.setUserId(user.getId());
						deptUser.setSort(user.getSort());
						deptUser.setMtc(user.getMtc());
						deptUser.setMtn(user.getMtn());
						newDeptUserList.add(deptUser);
						deptUser = null;
					}
				}
			}else{
				// Without orgIds, the single link uses orgId and the DepartmentUser created in
				// startObject.
				deptUser.setDeptId(user.getOrgId());
				deptUser.setUserId(user.getId());
				deptUser.setSort(user.getSort());
				deptUser.setMtc(user.getMtc());
				deptUser.setMtn(user.getMtn());
				newDeptUserList.add(deptUser);
				deptUser = null;
			}
			
			if(user.getOperator() == Operator_Create) {
				if(!newUserList.contains(user))
				newUserList.add(user);
			} else if(user.getOperator() == Operator_Update) {
				if(!updateUserList.contains(user))
				updateUserList.add(user);
			} else if(user.getOperator() == Operator_Delete) {
				if(!delUserList.contains(user.getId()))
				delUserList.add(user.getId());
			}
			deptUser = null;
			user = null;
		}
		
		// Cleared so that a primitive arriving right after the object, such as a later array
		// element, matches no key.
		this.key = "";

		return false;
	}

	@Override
	public boolean primitive(Object value) {
		this.value = value;
		// These keys are checked at any depth, before the entity branch, so an org or user field
		// with one of these names also sets them.
		if (this.key.equals("status")) {
			// Only the String "0" matches; json-simple delivers bare numbers as Long, so a numeric
			// 0 does not set isError. The message stored is the status value itself.
			if (this.value.equals("0")) {
				end = true;
				isError = true;
				errorMsg = (String)value;
			}
		} else if (this.key.equals("reason")) {
			errorMsg = (String)value;
			isError = true;
			end = true;
		} else if (this.key.equals("permissions")) {
			permissions = (String) value;
		} else if (this.key.equals("version")) {
			ouVersion = (String) this.value;
		} else if (this.key.equals("count")) {
			// toString accepts both a Long and a numeric string; anything else throws
			// NumberFormatException.
			count = Integer.parseInt(this.value.toString());
		} else if (this.key.equals("top")) {
			topOrgs = (String) this.value;
		} else if (this.key.equals("needclear")) {
			// This accepts a JSON boolean, or a number or string where only 1 means true; a string
			// such as "true" throws NumberFormatException.
			if(this.value instanceof Boolean){
				needclear = (Boolean) this.value;
			}else{
				needclear = (Integer.parseInt(this.value.toString())==1)?true:false;
			}
		}
		
		if(dataSet.equals("orgs")) {
			// Values are dropped when no department object is open, for example primitives placed
			// directly inside the array.
			if(dept == null) return false;
			if(key.equals("id")) {
				// Ids may arrive as Long or String; an empty string stores 0, and other types such
				// as Double leave the id unset.
				if(value instanceof Long) {
					dept.setId((Long) value);
				} else if(value instanceof String) {
					String id = (String) value;
					if(id.equals("")) {
						dept.setId(0L);
					} else {
						dept.setId(Long.parseLong(id));
					}
				}
			} else if(key.equals("parentId")) {
				if(value instanceof Long) {
					dept.setParentDeptId((Long) value);
				} else if(value instanceof String) {
					String parentId = (String) value;
					if(parentId.equals("")) {
						dept.setParentDeptId(0L);
					} else {
						dept.setParentDeptId(Long.parseLong(parentId));
					}
				}
			} else if(key.equals("name")) {
				dept.setName((String) value);
			} else if(key.equals("path")) {
				dept.setPath((String) value);
			} else if(key.equals("sort")) {
				// value+"" turns 5L into "5" for parseInt, while 5.0 would become "5.0" and throw.
				dept.setSort(Integer.parseInt(value+""));
			} else if(key.equals("operator")) {
				if(value instanceof Long) {
					dept.setOperator(((Long) value).intValue());
				} else if(value instanceof String) {
					String operator = (String) value;
					if(operator.equals("")) {
						dept.setOperator(0);
					} else {
						dept.setOperator(Integer.parseInt(operator));
					}
				}
			}
		} else if(dataSet.equals("users")) {
			if(user == null) return false;
			if(key.equals("id")) {
				if(value instanceof Long) {
					user.setId((Long) value);
				} else if(value instanceof String) {
					String id = (String) value;
					if(id.equals("")) {
						user.setId(0L);
					} else {
						user.setId(Long.parseLong(id));
					}
				}
			} else if(key.equals("userName")) {
				user.setUserName((String) value);
			} else if(key.equals("headUrl")) {
				user.setIconUrl((String) value);
			} else if(key.equals("Phone")) {
				user.setMobilePhone((String) value);
			} else if(key.equals("remark")) {
				user.setRemark((String) value);
			} else if(key.equals("Gender")) {
				user.setSex((String) value);
			} else if(key.equals("ContactTel")) {
				user.setTelephone((String) value);
			} else if(key.equals("Field21")) {
				user.setDormitoryAddr((String) value);
			} else if(key.equals("hasPhoto")) {
				// The cast requires a string here, and only "1" means true.
				user.setHasPhoto(((String) value).equals("1"));
			} else if(key.equals("operator")) {
				if(value instanceof Long) {
					user.setOperator(((Long) value).intValue());
				} else if(value instanceof String) {
					String operator = (String) value;
					if(operator.equals("")) {
						user.setOperator(0);
					} else {
						user.setOperator(Integer.parseInt(operator));
					}
				}
			} else if(key.equals("orgId")) {
				if(value instanceof Long) {
					user.setOrgId((Long) value);
				} else if(value instanceof String) {
					String orgId = (String) value;
					user.setOrgId(orgId.equals("") ? 0L : Long.parseLong(orgId));
				}
			} else if (key.equals("pinyin")) {
				user.setPinyin((String) value);
			} else if (key.equals("Email")) {
				user.setEmail((String) value);
			} else if (key.equals("loginName")) {
				user.setLoginName((String) value);
			} else if (key.equals("Field4")) {
				user.setField4((String) value);
			} else if (key.equals("isActivated")) {
				// String concatenation makes both 1L and "1" count as activated.
				user.setActivated((value + "").equals("1"));
			}else if (key.equals("Field18")) {
				user.setDormitoryTel((String) value);
			} else if (key.equals("sort")) {
				user.setSort(Integer.parseInt(value+""));
			} else if (key.equals("mtc")) {
				user.setMtc((String) value);
			} else if (key.equals("mtn")) {
				user.setMtn((String) value);
			} else if (key.equals("orgIds")) {
				String orgIds = (String) value;
				user.setOrgIds(orgIds);
			} 
		}

		return false;
	}

	@Override
	public boolean startArray() {
		if(key.equals("orgs")) {
			dataSet = "orgs";
		} else if(key.equals("users")) {
			dataSet = "users";
		} 
		
		return false;
	}

	@Override
	public boolean startObject() {
		if(dataSet.equals("orgs")) {
			// Each object inside orgs or users starts a fresh entity; endObject cleared the
			// previous one.
			dept = new Department();
		} else if(dataSet.equals("users")) {
			user = new User();
			// endObject uses this pre-made link when the user has no orgIds.
			deptUser = new DepartmentUser();
		}else if (key.equals("needclear")) {
			if(value instanceof Boolean){
				needclear = (Boolean) value;
			}else if(value instanceof Integer){
				needclear = (Integer)value==1;
			}
		}
		return false;
	}

	@Override
	public boolean startObjectEntry(String key) {
		
		this.key = key;
		this.key.equals("result");
		
		return false;
	}

	@Override
	public boolean endObjectEntry() {
		return false;
	}

	public void processData() {
	}

}
