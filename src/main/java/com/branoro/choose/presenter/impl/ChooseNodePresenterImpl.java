package com.branoro.choose.presenter.impl;

import com.branoro.choose.presenter.ChooseNodePresenter;
import com.branoro.choose.view.ChooseNodeView;
import com.branoro.commonui.CommonApplication;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationNode;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** The department chooser over the local organization directory (Organization). */
public class ChooseNodePresenterImpl implements ChooseNodePresenter {
    private final ChooseNodeView view;
    private final int limit;
    private final List<OrganizationNode> chosen = new ArrayList<>();
    private final List<OrganizationNode> crumbs = new ArrayList<>();

    public ChooseNodePresenterImpl(ChooseNodeView view, int limit) {
        this.view = view;
        this.limit = limit;
    }

    private static Organization org() {
        return Organization.getInstance(CommonApplication.getApp());
    }

    @Override
    public void navToCurDepart(boolean reload) {
        if (crumbs.isEmpty()) {
            OrganizationNode root = org().getRoot();
            if (root != null) {
                crumbs.add(root);
            }
        }
        show();
    }

    private void show() {
        List<OrganizationNode> children = new ArrayList<>();
        if (!crumbs.isEmpty()) {
            try {
                children = org().getChildrenDepart(crumbs.get(crumbs.size() - 1));
            } catch (SQLException e) {
                children = new ArrayList<>();
            }
        }
        view.showCurNode(children);
        view.showCurCrumbs(new ArrayList<>(crumbs));
    }

    @Override
    public void selectNode(OrganizationNode node) {
        crumbs.add(node);
        show();
    }

    @Override
    public void selectCrumbNode(int index) {
        while (crumbs.size() > index + 1) {
            crumbs.remove(crumbs.size() - 1);
        }
        show();
    }

    @Override
    public boolean preDepart() {
        if (crumbs.size() <= 1) {
            return false;
        }
        crumbs.remove(crumbs.size() - 1);
        show();
        return true;
    }

    private int indexOf(OrganizationNode node) {
        for (int i = 0; i < chosen.size(); i++) {
            if (chosen.get(i).getId().equals(node.getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void totalChoose(OrganizationNode node) {
        int index = indexOf(node);
        if (index >= 0) {
            chosen.remove(index);
        } else {
            chosen.add(node);
        }
        view.refreshNodes();
    }

    @Override
    public void checkLimit() {
        if (limit > 0 && chosen.size() > limit) {
            chosen.remove(chosen.size() - 1);
            view.onUpToLimit(limit);
            view.refreshNodes();
        }
    }

    @Override
    public boolean canSelect(OrganizationNode node) {
        return node.getType() == OrganizationNode.NodeType.DEPART;
    }

    @Override
    public boolean canChoose(OrganizationNode node) {
        return node.getType() == OrganizationNode.NodeType.DEPART;
    }

    @Override
    public boolean isChoose(OrganizationNode node) {
        return indexOf(node) >= 0;
    }

    @Override
    public void cancelChoose(OrganizationNode node) {
        int index = indexOf(node);
        if (index >= 0) {
            chosen.remove(index);
            view.refreshNodes();
        }
    }

    @Override
    public void clearChoose() {
        chosen.clear();
        view.refreshNodes();
    }

    @Override
    public List<OrganizationNode> getChooseNodes() {
        return chosen;
    }
}
