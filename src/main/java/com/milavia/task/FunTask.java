/*
 * Base for Runnable tasks that carry an optional payload object; run() just delegates to the
 * subclass's executeTask().
 */
package com.milavia.task;

public abstract class FunTask implements Runnable {
    protected Object obj = null;
    
    public FunTask(){
    }
    
    public FunTask(Object obj){
        this.obj = obj;
    }
    
    public Object getObj() {
        return obj;
    }

    @Override
    public void run() {
        executeTask();
    }
    
    public abstract void executeTask();
    
}
