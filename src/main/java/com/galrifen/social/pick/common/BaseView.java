package com.galrifen.social.pick.common;

/**
 * A view that receives its presenter from the presenter's constructor.
 */
public interface BaseView<T> {

    /**
     * One method only, so a view can be given as a lambda.
     */
    void setPresenter(T presenter);

}
