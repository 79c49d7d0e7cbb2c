/*
 * Single consumer thread for reader requests. add appends to an unbounded LinkedBlockingDeque, and
 * each repetitionRun takes one request and passes it to the handler, blocking while the queue is
 * empty. stop clears the queue and handler, so later adds are dropped and the next pass returns
 * false.
 */
package com.ixtanix.r30;

import com.ixtanix.core.ServiceThread;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class R30Thread extends ServiceThread {

        private R30RequestHandler requestHandler;

        private BlockingDeque<R30Request> queue;

        public R30Thread(R30RequestHandler requestHandler) {
            this.requestHandler = requestHandler;
            queue = new LinkedBlockingDeque<R30Request>();
        }

        /**
         * After stop the queue is null, so requests added then are silently dropped.
         */
        public void add(R30Request message) {//将收到的信息放入队列，等待阻塞队列读取并回调，R30Context中实现的回调里面
              if (queue != null) {
                queue.add(message);
              }
        }

         /*
         * 1 正常运行返回TRUE
         *
         */
        @Override
        protected boolean repetitionRun() {
             // Read once, as stop may null the fields meanwhile.
             BlockingDeque<R30Request> queue = this.queue;
             R30RequestHandler requestHandler = this.requestHandler;
             if(queue!=null && requestHandler!=null){
                 R30Request message;
                 try{
                     //take :将会阻塞，直到队列中有请求，返回它
                     message = queue.take();
                 }catch (InterruptedException e){
                    // An interrupt from stop has already cleared isRunning, so this returns false
                    // and ends the loop; an interrupt while still running keeps it going.
                    return isRunning;
                 }
                 requestHandler.handleThreadMessage(message);//用一个回调方法来处理这个信息
                 return true;
             }
             return false;
        }


    @Override
    public synchronized void stop() {
       super.stop();
        queue = null;
        requestHandler = null;
    }
}
