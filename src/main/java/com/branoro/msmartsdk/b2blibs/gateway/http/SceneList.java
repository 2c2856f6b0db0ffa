/*
 * Holds a scene list as plain mutable data: the outer object keeps a list of Container entries,
 * and each Container pairs an integer scene id with an info object made of a scene name and an
 * integer type. Each class has getters, setters and a debug toString, and none of them check or
 * copy the values they are given.
 */
package com.branoro.msmartsdk.b2blibs.gateway.http;

import java.util.List;

public class SceneList  {
    /**
     * Stays null until setScene_list is called; the getter returns this same list reference, so
     * later changes to that list show up here.
     */
    private List<SceneList.Container> scene_list;

    public List<Container> getScene_list() {
        return scene_list;
    }

    public void setScene_list(List<Container> scene_list) {
        this.scene_list = scene_list;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SceneList{");
        sb.append(" scene_list=").append(scene_list).append(" | ");
        sb.append(" this=").append(super.toString());
        sb.append('}');
        return sb.toString();
    }

    /**
     * Container and info are inner (non-static) classes, so each instance belongs to an enclosing
     * SceneList, and code outside SceneList has to create one through an existing SceneList
     * instance.
     */
    public class Container {
        // sceneid和info为查到的参数，分别是场景号和场景信息
        private int sceneid;
        private SceneList.info info;

        public int getSceneid() {
            return sceneid;
        }

        public void setSceneid(int sceneid) {
            this.sceneid = sceneid;
        }

        public info getInfo() {
            return info;
        }

        public void setInfo(info info) {
            this.info = info;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Container{");
            sb.append(" sceneid=").append(sceneid).append(" | ");
            sb.append(" info=").append(info).append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }

    public class info {
        // sName和sType为场景名称和类型
        private String sName;
        private int sType;

        public String getsName() {
            return sName;
        }

        public void setsName(String sName) {
            this.sName = sName;
        }

        public int getsType() {
            return sType;
        }

        public void setsType(int sType) {
            this.sType = sType;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("info{");
            sb.append(" sName='").append(sName).append("'").append(" | ");
            sb.append(" sType='").append(sType).append("'").append(" | ");
            sb.append(" this=").append(super.toString());
            sb.append('}');
            return sb.toString();
        }
    }
}
