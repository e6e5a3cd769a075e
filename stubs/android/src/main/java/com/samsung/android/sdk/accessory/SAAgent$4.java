/*
 * Part of the stand-in for Samsung's accessory SDK (no registry serves it): the peer-search callback through which
 * SAAgent reports findPeerAgents results (a) and peer updates (b), as the first commit holds it.
 */
package com.samsung.android.sdk.accessory;

import android.util.Log;

import com.samsung.accessory.api.SAAdapter;

import java.util.Iterator;
import java.util.List;

final class SAAgent$4 implements SAAdapter.c {
   final SAAgent agent;

   SAAgent$4(SAAgent agent) {
      this.agent = agent;
   }

   @Override
   public final void a(int result, List<SAPeerAgent> peerAgents) {
      // If c_3 is null the find result is dropped and no callback runs.
      if (this.agent.c_3 != null) {
         this.agent.c_3.post(new Runnable() {
            private SAAgent$4 outer;

            {
               this.outer = SAAgent$4.this;
            }

            @Override
            public final void run() {
               // This runs before any callback, on success and on failure alike.
               SAAgent.access$4700(this.outer.agent);
               int resultCode = result;
               // Code 0 gives one callback per peer with code 0, so an empty list gives none. Any
               // other code gives a single callback with a null peer.
               if (resultCode == 0) {
                  Iterator iterator = peerAgents.iterator();

                  while(iterator.hasNext()) {
                     SAPeerAgent peerAgent = (SAPeerAgent)iterator.next();
                     Log.i(SAAgent.a_4, "onFindPeerAgentResponse : PEER_AGENT_FOUND for service " + this.getClass().getSimpleName());
                     this.outer.agent.onFindPeerAgentResponse(peerAgent, 0);
                  }

               } else {
                  Log.d(SAAgent.a_4, "no matching peers found  send  null  to indicate UI");
                  this.outer.agent.onFindPeerAgentResponse((SAPeerAgent)null, resultCode);
               }
            }
         });
      }
   }

   @Override
   public final void b(int status, List<SAPeerAgent> peerAgents) {
      Iterator iterator;
      SAPeerAgent peerAgent;
      // Updates run on the calling thread, unlike find results. Statuses other than 1 and 2 are
      // ignored.
      if (status == 1) {
         for(iterator = peerAgents.iterator(); iterator.hasNext(); this.agent.onPeerAgentUpdated(peerAgent, 1)) {
            peerAgent = (SAPeerAgent)iterator.next();
            Log.i(SAAgent.a_4, "onPeerAgentUpdated : PEER_AGENT_AVAILABLE for service " + this.getClass().getSimpleName());
         }
      } else if (status == 2) {
         iterator = peerAgents.iterator();

         while(iterator.hasNext()) {
            peerAgent = (SAPeerAgent)iterator.next();
            Log.i(SAAgent.a_4, "onPeerAgentUpdated : PEER_AGENT_UNAVAILABLE for service " + this.getClass().getSimpleName());
            this.agent.onPeerAgentUpdated(peerAgent, 2);
         }
      }

   }
}
