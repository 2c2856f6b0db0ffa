/*
 * Shows a cursor of organization rows, either departments or users, in a RecyclerView, and keeps
 * the department and user selection sets that taps toggle. A row's kind comes from whether the
 * cursor has a "uid" column; that picks the layout in onCreateViewHolder and the branch in
 * onBindViewHolder. Binding parses the row into a node and attaches click listeners that read the
 * select mode, the limit and the sets at tap time. Every selection change passes through
 * OnCheckChangeListener: beforeCheckChange may veto a toggle, and onCheckChange then reports the
 * sets after it.
 */
package com.branoro.adapter;

import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.branoro.ConnectApplication;
import com.branoro.database.CursorUtils;
import com.branoro.glide.GlideUtil;
import com.branoro.im.sdk.model.UserIdentifierInfo;
import com.branoro.model.OrganizationDepart;
import com.branoro.model.OrganizationNode;
import com.branoro.model.OrganizationUser;
import com.branoro.utils.OrgUtils;
import com.solrorix.dc.R;

import java.util.LinkedHashSet;
import java.util.Set;

public class NewOrganizationAdapter extends CursorRecyclerViewAdapter<NewOrganizationAdapter.ViewHolder> {

  private static final int TYPE_DEPT = 0;
  private static final int TYPE_USER = 1;

  /**
   * beforeCheckChange returns true by default, so a subclass overrides it only to block a toggle;
   * onCheckChange receives the adapter's own set objects.
   */
  public abstract static class OnCheckChangeListener {
    public boolean beforeCheckChange(ViewHolder holder, OrganizationNode node) {
      return true;
    }

    public abstract void onCheckChange(
        ViewHolder holder,
        @Nullable Set<OrganizationNode> deptSet,
        @Nullable Set<UserIdentifierInfo> userSet,
        @NonNull OrganizationNode node,
        boolean isChecked);
  }

  /**
   * Departments picked in MODE_SELECT_DEPT; membership tests use the set's equality on
   * OrganizationNode.
   */
  private Set<OrganizationNode> mDeptSet;

  /**
   * Users picked in the select modes, stored as UserIdentifierInfo built from uid, appkey and
   * name.
   */
  private Set<UserIdentifierInfo> mUserSet;
  /**
   * 自定义集合选择，人员集合不由adapter控制
   */
  private boolean customSet = false;

  /**
   * List item view click listener
   */
  private OnItemClickListener mOnItemClickListener;

  /**
   * List item checked change listener
   */
  private OnCheckChangeListener mOnCheckChangeListener;

  public static final int MODE_NORMAL = 0;
  /**
   * 选择单个人员
   */
  public static final int MODE_SELECT_SINGLE_USER = 1;
  /**
   * The modes are compared by order: anything above MODE_SELECT_SINGLE_USER, that is both 2 and 3,
   * treats user rows as multi-select with a visible checkbox.
   */
  public static final int MODE_SELECT_USER = 2;
  public static final int MODE_SELECT_DEPT = 3;

  /**
   * 选择模式
   */
  private int mSelectMode = MODE_NORMAL;

  /**
   * 是否显示部门下员工数量内容，默认false
   */
  private boolean showDepartmentCount = false;
  /**
   * 选择人员最大数量，{@link #mSelectMode} >= 2时生效，默认无限大
   */
  private int mLimit = Integer.MAX_VALUE;

  /**
   * Listener for item click
   */
  public interface OnItemClickListener {
    void onClick(ViewHolder holder,
        OrganizationNode node);
  }

  /**
   * 自定义集合，集合选择点击
   *
   * @param selectMode {@link #MODE_SELECT_USER} or {@link #MODE_SELECT_DEPT}
   */
  public NewOrganizationAdapter(int selectMode, @NonNull Set<OrganizationNode> deptSet,
      @NonNull Set<UserIdentifierInfo> userSet) {
    // No cursor is given here, and both sets are kept by reference, so the caller sees department
    // toggles directly.
    super(null);
    this.mSelectMode = selectMode;
    this.mDeptSet = deptSet;
    this.mUserSet = userSet;
    // Stops user taps from adding or removing entries; only the checkbox flips, while the
    // department set is still edited in place.
    this.customSet = true;
  }

  /**
   * 默认通用Adapter
   */
  public NewOrganizationAdapter(Cursor cursor) {
    super(cursor);
    customSet = false;
    // Insertion-ordered sets owned by the adapter, read back through getDeptSet and getUserSet.
    mDeptSet = new LinkedHashSet<>();
    mUserSet = new LinkedHashSet<>();
  }

  /**
   * One holder class serves both layouts; bind uses rightLayout only on department rows and
   * subtitle and starIcon only on user rows.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {

    @BindView(com.branoro.wrap.R.id.name_tv)
    TextView nameTv;
    @BindView(com.branoro.R.id.checkbox)
    CheckBox checkbox;
    @Nullable
    @BindView(R.id.view_ic_organization)
    View rightLayout;
    @BindView(com.branoro.wrap.R.id.icon_iv)
    ImageView icon;
    @Nullable
    @BindView(R.id.subtitle_tv)
    TextView subtitle;
    @Nullable
    @BindView(R.id.img_org_star)
    ImageView starIcon;

    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  /**
   * Column indexes are looked up lazily, with MIN_VALUE meaning not yet read; nothing here resets
   * them, so they stay those of the first cursor read.
   */
  private int userIdIndex = Integer.MIN_VALUE;

  private int deptCodeIndex = Integer.MIN_VALUE;

  private int deptNumberIndex = Integer.MIN_VALUE;

  /**
   * Department rows hash their code, while user rows hash uid followed by department number, e.g.
   * "u1" and "d2" give the hash of "u1d2", so one person listed under two departments gets two
   * ids; 0 is returned when the data is invalid or the position unreachable.
   */
  @Override
  public long getItemId(int position) {
    long itemId = 0;
    if (mDataValid && mCursor != null && mCursor.moveToPosition(position)) {
      // A cursor without a uid column is treated as a department cursor.
      if (mCursor.getColumnIndex("uid") == -1) {
        if (deptCodeIndex == Integer.MIN_VALUE) {
          deptCodeIndex = mCursor.getColumnIndex("code");
        }
        itemId = mCursor.getString(deptCodeIndex).hashCode();
      } else {
        if (userIdIndex == Integer.MIN_VALUE) {
          userIdIndex = mCursor.getColumnIndex("uid");
          deptNumberIndex = mCursor.getColumnIndex("departmentnumber");
        }
        itemId = (mCursor.getString(userIdIndex) + mCursor.getString(deptNumberIndex)).hashCode();
      }
    }
    return itemId;
  }

  @Override
  public int getItemViewType(int position) {
    mCursor.moveToPosition(position);
    // getColumnIndex depends on the cursor's columns, not the row, so every row of one cursor gets
    // the same type.
    return mCursor.getColumnIndex("uid") == -1 ? TYPE_DEPT : TYPE_USER;
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    int layout;
    if (viewType == TYPE_DEPT) {
      layout = R.layout.view_organization_group_list_item;
    } else {
      layout = R.layout.view_contact_chooser_list_item;
    }
    View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final ViewHolder holder, Cursor cursor) {
    // The casts below to OrganizationDepart and OrganizationUser depend on parse returning those
    // subclasses for the matching node types.
    final OrganizationNode node = CursorUtils.parse(cursor);
    if (node.getType() == OrganizationNode.NodeType.DEPART) {
      holder.nameTv.setText(node.getName());
      // Appends the employee count, e.g. a name followed by "(12)".
      if (showDepartmentCount) {
        //显示部门数量
        holder.nameTv.append(
            "(" + ((OrganizationDepart) node).getEmpCount() + ")");
      }
      //选择部门
      holder.checkbox.setChecked(mSelectMode == MODE_SELECT_DEPT && mDeptSet.contains(node));
      if (mSelectMode == MODE_SELECT_DEPT) {
        holder.checkbox.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.GONE);
        // In department-select mode the right area toggles membership, the checkbox is set by hand
        // to match the set, and the listener gets the new checked state.
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mOnCheckChangeListener == null || mOnCheckChangeListener.beforeCheckChange(holder,
                node)) {
              if (mDeptSet.contains(node)) {
                mDeptSet.remove(node);
                holder.checkbox.setChecked(false);
              } else {
                mDeptSet.add(node);
                holder.checkbox.setChecked(true);
              }
              if (mOnCheckChangeListener != null) {
                mOnCheckChangeListener.onCheckChange(holder, mDeptSet, mUserSet, node,
                    holder.checkbox.isChecked());
              }
            }
          }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // A department with sub-departments opens through the item listener; a leaf department
            // instead toggles its selection by clicking the right area.
            if (((OrganizationDepart) node).getHasSubs() > 0) {
              if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(holder, node);
              }
            } else {
              holder.rightLayout.performClick();
            }
          }
        });

        // The arrow marks departments that can be opened; it is cleared otherwise because recycled
        // holders keep earlier drawables.
        if (((OrganizationDepart) node).getHasSubs() > 0) {
          holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.branoro.R.drawable.mc_ic_right_arrow,
              0);
        } else {
          holder.nameTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
      }
      //正常
      else {
        holder.checkbox.setVisibility(View.GONE);
        holder.icon.setVisibility(View.VISIBLE);

        // Removes any toggle listener left on this recycled holder by an earlier department-select
        // binding.
        holder.rightLayout.setOnClickListener(null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mOnItemClickListener != null) {
              mOnItemClickListener.onClick(holder, node);
            }
          }
        });
      }
    } else {
      String showName = OrgUtils.getShowName(holder.nameTv.getContext(),
          ((OrganizationUser) node).getCn(), ((OrganizationUser) node).getEn());
      holder.nameTv.setText(showName);
      // The checkbox shows only in modes 2 and 3; in single-user mode selection is shown by its
      // checked state alone.
      holder.checkbox.setVisibility(mSelectMode > MODE_SELECT_SINGLE_USER ? View.VISIBLE : View.GONE);
      OrganizationUser user = (OrganizationUser) node;

      if (showStarContacts()) {
        //员工显示星标联系人
        String uid = user.getAppkey() + user.getUid();
        if (ConnectApplication.getInstance().getStarContacts().contains(uid)) {
          holder.starIcon.setVisibility(View.VISIBLE);
        } else {
          holder.starIcon.setVisibility(View.GONE);
        }
      } else {
        holder.starIcon.setVisibility(View.GONE);
      }

      OrgUtils.setShowSubtitle(holder.subtitle, user);

      //用户头像
      GlideUtil.loadContactHead(holder.icon, (OrganizationUser) node, null);
      //封装
      final UserIdentifierInfo info = UserIdentifierInfo.ConstantPool.obtain(user.getUid(),
          user.getAppkey(), user.getCn());
      // contains() below compares this freshly obtained info with stored entries, so the check
      // depends on UserIdentifierInfo equality.
      info.setMode(1);
      holder.checkbox.setChecked(mSelectMode > MODE_NORMAL ? mUserSet.contains(info) : false);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // 选择人员 且没有达到限制数量
          if (mSelectMode > MODE_SELECT_SINGLE_USER && mUserSet.size() <= mLimit) {
            if (mOnCheckChangeListener == null || mOnCheckChangeListener.beforeCheckChange(holder, node)) {
              if (mUserSet.contains(info)) {
                //自定义改变逻辑
                if (!customSet) {
                  mUserSet.remove(info);
                }
                holder.checkbox.setChecked(false);
              } else {
                //自定义改变逻辑
                if (!customSet) {
                  mUserSet.add(info);
                }
                holder.checkbox.setChecked(true);
              }
              if (mOnCheckChangeListener != null) {
                mOnCheckChangeListener.onCheckChange(holder, mDeptSet, mUserSet, node,
                    holder.checkbox.isChecked());
              }
            }
          }
          //选择1
          else if (mSelectMode == MODE_SELECT_SINGLE_USER) {
            if (mOnCheckChangeListener == null || mOnCheckChangeListener.beforeCheckChange(holder, node)) {
              if (!mUserSet.contains(info)) {
                //自定义改变逻辑
                if (!customSet) {
                  mUserSet.add(info);
                }
                holder.checkbox.setChecked(true);
                if (mOnCheckChangeListener != null) {
                  mOnCheckChangeListener.onCheckChange(holder, mDeptSet, mUserSet, node,
                      holder.checkbox.isChecked());
                }
              }
            }
          } else if (mOnItemClickListener != null) {
            mOnItemClickListener.onClick(holder, node);
          }
        }
      });
    }
  }

  /**
   * Returns false, so user rows always hide starIcon.
   */
  private boolean showStarContacts() {
    return false;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.mOnItemClickListener = listener;
  }

  public void setOnCheckChangeListener(OnCheckChangeListener listener) {
    this.mOnCheckChangeListener = listener;
  }

  /**
   * Click listeners read the mode at tap time, so a change affects taps at once, but checkbox
   * visibility updates only when rows are bound again.
   */
  public void setSelectMode(int selectMode) {
    this.mSelectMode = selectMode;
  }

  public void setShowDepartmentCount(boolean showDepartmentCount) {
    this.showDepartmentCount = showDepartmentCount;
  }

  /**
   * Returns the live set, not a copy.
   */
  public Set<OrganizationNode> getDeptSet() {
    return mDeptSet;
  }

  public Set<UserIdentifierInfo> getUserSet() {
    return mUserSet;
  }
}
