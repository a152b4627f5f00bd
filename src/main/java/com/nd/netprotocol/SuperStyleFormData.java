/*
 * Base for form-set responses. It builds formList, where each FormEntity holds a dataItemList of
 * StyleForm items and some items hold child entries. parseFormEntity walks the nested NetReader
 * records and calls addFormEntityData, addStyleFormData and addSubStyleFormData in that order.
 * Each child call finds its form by index and its item by position, so a form must be added before
 * its items and an item before its children. Items are built by NdDataHelper.createStyleForm from
 * the form's style, and children are handled per style.
 */
package com.nd.netprotocol;

import com.baidu.netprotocol.FormEntity;
import com.baidu.netprotocol.FormEntity.StyleForm;
import com.baidu.netprotocol.FormEntity.StyleForm11;
import com.baidu.netprotocol.FormEntity.StyleForm12;
import com.baidu.netprotocol.FormEntity.StyleForm16;
import com.baidu.netprotocol.FormEntity.StyleForm9;
import com.baidu.netprotocol.NdDataConst.AlignType;
import com.baidu.netprotocol.NdDataConst.FormStyle;
import com.baidu.netprotocol.NdDataConst.RewardImgType;
import com.nd.netprotocol.netreader.NetReader;

import java.util.ArrayList;

/**
 * 表单集基类
 *
 */
public abstract class SuperStyleFormData extends SuperByteNdData {
	private static final long serialVersionUID = 1L;
	/**
	 * Null until the first form is added.
	 */
	public ArrayList<FormEntity> formList; // 表单元素列表

	/**
	 * 构造
	 *
	 * @param data
	 *            数据
	 */
	public SuperStyleFormData(byte[] data) {
		super(data);
	}

	/**
	 * Reads the forms of a NetReader response: a form count, then per form a record of its field
	 * list, an item count and per item a record of its field list, a child count and the
	 * children's records. Each field list is a count and that many strings, handed to
	 * addFormEntityData, addStyleFormData and addSubStyleFormData.
	 */
	protected void parseFormEntity(NetReader reader) {
		int formCount = reader.readInt();
		for (int i = 0; i < formCount; i++) {
			reader.recordBegin();
			addFormEntityData(readFields(reader));
			// The form just added is always last, because addFormEntityData appends it even when
			// its fields fail the size check.
			int formIndex = formList.size() - 1;
			FormEntity form = formList.get(formIndex);
			int itemCount = reader.readInt();
			for (int j = 0; j < itemCount; j++) {
				reader.recordBegin();
				// The item count before the add, which is the new item's index if it gets added.
				// For example, 2 existing items put the new one at index 2.
				int before = form.dataItemList == null ? 0 : form.dataItemList.size();
				addStyleFormData(formIndex, readFields(reader));
				int childCount = reader.readInt();
				// Children belong to the item just added; an item that was not added takes none.
				if (form.dataItemList.size() > before) {
					for (int k = 0; k < childCount; k++) {
						reader.recordBegin();
						addSubStyleFormData(formIndex, before, readFields(reader));
						reader.recordEnd();
					}
				}
				reader.recordEnd();
			}
			reader.recordEnd();
		}
	}

	private static ArrayList readFields(NetReader reader) {
		int count = reader.readInt();
		// Math.max keeps a negative count from reaching the ArrayList constructor, which would
		// throw; the loop then reads nothing.
		ArrayList fields = new ArrayList(Math.max(count, 0));
		for (int i = 0; i < count; i++) {
			fields.add(reader.readString());
		}
		return fields;
	}

	/**
	 * 形成表单元素数据（item_style_form_(num)）
	 */
	protected void addFormEntityData(ArrayList master) {

		if (formList == null) {
			formList = new ArrayList();
		}

		FormEntity form = new FormEntity();
		// Appended before the size check, so a form with too few fields still takes a slot with
		// default values and later indices stay in order.
		formList.add(form);

		if (form.checkDataSize(master)) { // 判断data的大小是否达到给定的大小
			form.index = formList.lastIndexOf(form);
			// Fields 0 to 12 are read by fixed position.
			form.style = FormStyle.toFormStyle((String) master.get(0)); // 表单样式
			form.caption = (String) master.get(1); // 表单标题
			form.subCaption = (String) master.get(2);
			form.groupIndex = parseInt((String) master.get(3));

			form.tabButtonCaption = (String) master.get(4);
			form.tabButtonAction = (String) master.get(5);
			form.listButtonAction = (String) master.get(6);

			form.recordCount = parseInt((String) master.get(7));
			form.rowCol = parseInt((String) master.get(8));
			form.alignType = AlignType.toAlignType((String) master.get(9));

			form.formNextUpdateTimeSpan = parseInt((String) master.get(10));
			form.formNextUpdateInterfaceUrl = (String) master.get(11);
			form.formName = (String) master.get(12); // 表单名
		}
	}

	/**
	 * 形成表单数据(item_(num)_(num)_(num)_form_default_(num))
	 *
	 * @param formIndex
	 *            表单号
	 */
	protected void addStyleFormData(int formIndex, ArrayList master) {

		if (formIndex < 0) {
			return;
		}

		// A formIndex past the end of formList throws IndexOutOfBoundsException.
		FormEntity form = formList.get(formIndex);
		// Created before checkDataList, so a rejected item still leaves a non-null list;
		// parseFormEntity relies on this.
		if (form.dataItemList == null) {
			form.dataItemList = new ArrayList();
		}

		if (!checkDataList(master)) {
			return;
		}

		// The item type follows form.style, which is why the child branches below cast by style.
		StyleForm sf = NdDataHelper.createStyleForm(form.style, master);
		form.dataItemList.add(sf);

	}

	/**
	 * 形成子表单数据 视频评论子区 item_(num)_(num)_(num)_child_(num)
	 *
	 * @param formIndex
	 *            表单元素号
	 * @param fdIndx
	 *            表单列表号
	 */
	protected void addSubStyleFormData(int formIndex, int fdIndx, ArrayList master) {

		if (formIndex < 0 || fdIndx < 0) {
			return;
		}

		FormEntity form = formList.get(formIndex);
		if (form != null) {
			// fdIndx must be an existing item's position; otherwise get throws
			// IndexOutOfBoundsException.
			StyleForm sf = form.dataItemList.get(fdIndx);

			if (form.style == FormStyle.COMMENT) {

				// The cast assumes the item was built for the COMMENT style.
				StyleForm9 sf9 = (StyleForm9) sf;
				if (sf9.childList == null) {
					sf9.childList = new ArrayList();
				}

				// Each comment child is built by the same factory with the COMMENT style.
				sf9.childList.add((StyleForm9) NdDataHelper.createStyleForm(FormStyle.COMMENT, master));

			} else if (form.style == FormStyle.DETAIL_HASTEN) {

				StyleForm11 sf11 = (StyleForm11) sf;
				if (sf11.childList == null) {
					sf11.childList = new ArrayList();
				}

				StyleForm11.HastenInfo hi = new StyleForm11.HastenInfo();
				// Added before the size check, so a child with fewer than 3 fields adds an empty
				// HastenInfo.
				sf11.childList.add(hi);
				if (master.size() >= 3) {
					hi.length = (String) master.get(0);
					hi.message = (String) master.get(1);
					// The third field is parsed as an int ticket count; the first two stay
					// strings.
					hi.ticket = parseInt((String) master.get(2));
				}

			} else if (form.style == FormStyle.SIGN_IN) {

                StyleForm12 sf12 = (StyleForm12) sf;
                if (sf12.signItems == null) {
                    sf12.signItems = new ArrayList();
                }

                StyleForm12.SignItem si = new StyleForm12.SignItem();
                // Like HastenInfo, a SignItem is added even when fewer than 3 fields fill it.
                sf12.signItems.add(si);
                if (master.size() >= 3) {
                    si.caption = (String) master.get(0);//发帖
                    // The second field is converted with RewardImgType.toRewardImgType, while the
                    // caption and coin count stay as strings.
                    si.rewardImgType = RewardImgType.toRewardImgType((String) master.get(1));//万能签到；
                    si.getCoinCount = (String) master.get(2);//获得熊猫币
                }

            }else if (form.style == FormStyle.COMMENT_APPROVE) {             //评论赞
                StyleForm16 sf16 = (StyleForm16) sf;
                if (sf16.userItems == null) {
                    sf16.userItems = new ArrayList();
                }
                StyleForm16.ApproveUser si = new StyleForm16.ApproveUser();//相应的分表
                // Filled before it is added, so a short master adds nothing.
                if (master.size() >= 3) {
                    si.title = (String) master.get(0);//昵称
                    si.href = (String) master.get(1);
                    si.isPrivate = BaseNdData.parseBoolean((String) master.get(2));
                    sf16.userItems.add(si);
                }

            }else if (form.style == FormStyle.COMMENT_APPROVE) {
                StyleForm16 sf16 = (StyleForm16) sf;
                if (sf16.userItems == null) {
                    sf16.userItems = new ArrayList();
                }
                StyleForm16.ApproveUser si = new StyleForm16.ApproveUser();//相应的分表
                sf16.userItems.add(si);

                if (si.checkDataSize(master)) {

                    si.title = (String) master.get(0);//昵称
                    si.href = (String) master.get(1);
                    si.isPrivate = parseBoolean((String) master.get(2));
                }


            }
		}
	}

}
