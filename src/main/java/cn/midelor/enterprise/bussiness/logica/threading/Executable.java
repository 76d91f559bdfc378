/*
 * Background work; ThreadHelper delivers its return value or thrown exception to a listener.
 */
package cn.midelor.enterprise.bussiness.logica.threading;

/**
 * 后台执行的任务，结果交给 ThreadHelper 回调到界面线程
 */
public abstract class Executable<T> {
    public abstract T execute() throws Exception;
}
