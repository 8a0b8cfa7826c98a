/*
 * Handles MINA sessions in which each message carries one UTF-8 JSON request. messageReceived
 * decodes the bytes and reads the "type" field. For the chart types it walks the "picType" array
 * and sends each two-character code, by its characters, to one of the injected chart services;
 * tree requests go to the tree service. Each string a service returns goes through
 * RzprCommonBean.dataFrameEncode and is written back as its own buffer, in the order produced.
 * After one message is handled the session is closed gracefully, and any exception closes it at
 * once. The services are set through setters and shared by every session this handler serves.
 */
package cn.garrilix.server.handler;

import cn.garrilix.common.RzprCommonBean;
import cn.garrilix.picService.RzprLiveChartService;
import cn.garrilix.picService.RzprModelChartCutURLService;
import cn.garrilix.picService.RzprModelChartService;
import cn.garrilix.picService.RzprModelChartURLService;
import cn.garrilix.picService.RzprTreeService;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.mina.core.buffer.AbstractIoBuffer;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * No per-session state is kept; request data lives only in local variables of messageReceived, so
 * the service fields are the only state shared across sessions and threads.
 */
public class WebSocketIoHandler extends IoHandlerAdapter {

	/**
	 * Used only by "picContent" codes whose first character is 'C', 'D', 'E', '9', 'A' or 'B'.
	 */
	private RzprLiveChartService rzprLiveChartService;
	/**
	 * Used by every other "picContent" branch: area charts, station charts, getQushiChart,
	 * getMCEFChart and getOptInterChart.
	 */
	private RzprModelChartService rzprModelChartService;
	/**
	 * Used by both the "tree" and "childrenNode" requests.
	 */
	private RzprTreeService rzprTreeService;
	/**
	 * Serves every branch of "picURL", with the same arguments the "picContent" branches pass to
	 * the two services above.
	 */
	private RzprModelChartURLService rzprModelChartURLService;
	/**
	 * Serves only "cutPicURL", which also passes the request's top-level "id".
	 */
	private RzprModelChartCutURLService rzprModelChartCutURLService;

	/**
	 * Setters are the only way the services get assigned. If a branch runs while its service is
	 * unset, the call throws NullPointerException, which messageReceived catches, and the session
	 * is closed at once.
	 */
	public void setRzprLiveChartService(RzprLiveChartService rzprLiveChartService) {
		this.rzprLiveChartService = rzprLiveChartService;
	}

	public void setRzprModelChartService(RzprModelChartService rzprModelChartService) {
		this.rzprModelChartService = rzprModelChartService;
	}

	public void setRzprTreeService(RzprTreeService rzprTreeService) {
		this.rzprTreeService = rzprTreeService;
	}

	public void setRzprModelChartURLService(RzprModelChartURLService rzprModelChartURLService) {
		this.rzprModelChartURLService = rzprModelChartURLService;
	}

	public void setRzprModelChartCutURLService(RzprModelChartCutURLService rzprModelChartCutURLService) {
		this.rzprModelChartCutURLService = rzprModelChartCutURLService;
	}

	@Override
	public void sessionCreated(IoSession session) throws Exception {

	}

	@Override
	public void sessionOpened(IoSession session) throws Exception {

	}

	@Override
	public void sessionClosed(IoSession session) throws Exception {

	}

	@Override
	public void sessionIdle(IoSession session, IdleStatus status) throws Exception {

	}

	/**
	 * Left empty, so errors MINA reports outside messageReceived are not logged and do not close
	 * the session here.
	 */
	@Override
	public void exceptionCaught(IoSession session, Throwable cause) throws Exception {

	}

	@Override
	public void messageReceived(IoSession session, Object message) throws Exception {
		// The try spans the whole request, so any failure, from a cast, decoding, parsing or a
		// service, ends in the catch below rather than escaping to MINA.
		try {
			// Assumes the transport delivers an AbstractIoBuffer; any other message type throws
			// ClassCastException and the session is closed immediately.
			AbstractIoBuffer simpleBuffer = (AbstractIoBuffer) message;
			ByteBuffer byteBuffer = simpleBuffer.buf();
			Charset charset = Charset.forName("UTF-8");
			CharsetDecoder decoder = charset.newDecoder();
			// A decoder from newDecoder reports malformed input by default, so invalid UTF-8
			// throws CharacterCodingException here instead of being replaced with substitute
			// characters.
			CharBuffer charBuffer = decoder.decode(byteBuffer);
			// Decoding advanced the position up to the limit; flip sets the limit to that position
			// and the position to zero. For example, a 40-byte message goes from position 40,
			// limit 40 to position 0, limit 40, exposing the same bytes again.
			byteBuffer.flip();
			String messageStr = charBuffer.toString();
			// An empty message skips all dispatch but still reaches the graceful close below.
			if (messageStr != null && !"".equals(messageStr)) {
				// A request looks like {"type":"picContent","picType":["01"],"01":{...}}: per-code
				// parameters sit under a key equal to the code. Text that is not a JSON object
				// makes json-lib throw, which leads to an immediate close.
				JSONObject requestObj = JSONObject.fromObject(messageStr);

				// Each branch reads "type" again, and a type matching no branch produces no
				// output. json-lib's getString throws when the key is absent, so a request without
				// "type" ends in the catch.
				if ("picContent".equals(requestObj.getString("type"))) {
					// Codes are handled one after another in array order, and every frame for one
					// code is written before the next code starts.
					JSONArray picTypes = requestObj.getJSONArray("picType");
					if (picTypes != null && picTypes.size() > 0) {
						for (Object picType : picTypes) {
							// A non-string element would fail the cast and abort the whole
							// request. Codes longer or shorter than two characters are skipped
							// silently.
							if (picType != null) {
								String picTypeStr = (String) picType;
								if (picTypeStr.length() == 2) {
									char[] picTypeStrs = picTypeStr.toCharArray();
									// The branches are tested in order and the first match wins.
									// Characters are compared by code point, so a lowercase code
									// like "c1" matches none of them.
									if ('C' == picTypeStrs[0] || 'D' == picTypeStrs[0] || 'E' == picTypeStrs[0]) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										// "times" is passed as a string and
										// "periodStart"/"periodEnd" as ints. The per-code object
										// must exist, or getJSONObject leaves a value whose
										// getString fails.
										List<String> picList = rzprLiveChartService.getDownloadForecastLive(picTypeStr, picTypeInfo.getString("times"), picTypeInfo.getInt("periodStart"), picTypeInfo.getInt("periodEnd"));
										if (picList != null && picList.size() > 0) {
											for (String pic : picList) {
												// A null encoding skips just that string; the
												// remaining strings are still sent.
												byte[] bb = RzprCommonBean.dataFrameEncode(pic);
												if (bb == null) {
													continue;
												}
												// The buffer is sized exactly to the encoded bytes.
												// After put, the position equals the length, and
												// flip makes position 0 and limit the length, so the
												// whole frame is readable. Without the flip, nothing
												// would remain to send.
												IoBuffer picBuffer = IoBuffer.allocate(bb.length);
												picBuffer.put(bb);
												picBuffer.flip();
												// Writes are queued asynchronously. The duplicate
												// gives the session its own position and limit over
												// the same bytes before this buffer is released.
												session.write(picBuffer.duplicate());
												picBuffer.free();
											}
										}
									} else if ('9' == picTypeStrs[0] || 'A' == picTypeStrs[0] || 'B' == picTypeStrs[0]) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										JSONArray timesRange = picTypeInfo.getJSONArray("timesRange");
										// Exactly two entries are required, read as start and end.
										// Any other count sends nothing for this code, with no
										// error.
										if (timesRange != null && timesRange.size() == 2) {
											List<String> picList = rzprLiveChartService.getMeteorologicalCenterLive(picTypeStr, timesRange.getString(0), timesRange.getString(1));
											if (picList != null && picList.size() > 0) {
												for (String pic : picList) {
													byte[] bb = RzprCommonBean.dataFrameEncode(pic);
													if (bb == null) {
														continue;
													}
													IoBuffer picBuffer = IoBuffer.allocate(bb.length);
													picBuffer.put(bb);
													picBuffer.flip();
													session.write(picBuffer.duplicate());
													picBuffer.free();
												}
											}
										}
									} else if (('0' == picTypeStrs[0] && (('0' <= picTypeStrs[1] && '5' >= picTypeStrs[1]) || ('8' <= picTypeStrs[1] && '9' >= picTypeStrs[1]) || ('A' <= picTypeStrs[1] && 'B' >= picTypeStrs[1]))) || ('3' == picTypeStrs[0] && (('0' <= picTypeStrs[1] && '9' >= picTypeStrs[1]) || ('A' <= picTypeStrs[1] && 'E' >= picTypeStrs[1]))) || "4J".equals(picTypeStr) || "4K".equals(picTypeStr) || ('4' == picTypeStrs[0] && ('V' <= picTypeStrs[1] && 'Z' >= picTypeStrs[1])) || ('5' == picTypeStrs[0] && ('0' <= picTypeStrs[1] && '2' >= picTypeStrs[1]))) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										JSONArray models = picTypeInfo.getJSONArray("modelType");
										JSONArray domains = picTypeInfo.getJSONArray("domain");
										if (models != null && models.size() > 0 && domains != null && domains.size() > 0) {
											// One service call is made per model and domain pair.
											// For example, two models and three domains give six
											// calls, each of which may return several strings,
											// sent model-major in array order.
											for (Object model : models) {
												for (Object domain : domains) {
													// Both arrays must hold strings, or the cast throws.
													// A null or empty list from the service simply sends
													// nothing.
													List<String> picList = rzprModelChartService.getModelForecatChart(picTypeStr, (String) model, (String) domain, picTypeInfo.getString("times"), picTypeInfo.getInt("periodStart"), picTypeInfo.getInt("periodEnd"));
													if (picList != null && picList.size() > 0) {
														for (String pic : picList) {
															byte[] bb = RzprCommonBean.dataFrameEncode(pic);
															if (bb == null) {
																continue;
															}
															IoBuffer picBuffer = IoBuffer.allocate(bb.length);
															picBuffer.put(bb);
															picBuffer.flip();
															session.write(picBuffer.duplicate());
															picBuffer.free();
														}
													}
												}
											}
										}
									} else if ("07".equals(picTypeStr)||"3N".equals(picTypeStr)||"3O".equals(picTypeStr)) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										JSONArray models = picTypeInfo.getJSONArray("modelType");
										JSONArray domains = picTypeInfo.getJSONArray("domain");
										JSONArray stationArray = picTypeInfo.getJSONArray("stations");
										if (models != null && models.size() > 0 && domains != null && domains.size() > 0 && stationArray != null && stationArray.size() > 0) {
											// The JSON array is copied into a String[] once per
											// code, and the same array is reused for every model
											// and domain call.
											String[] stations = new String[stationArray.size()];
											for (int i = 0; i < stationArray.size(); i++) {
												stations[i] = stationArray.getString(i);
											}
											for (Object model : models) {
												for (Object domain : domains) {
													// This overload takes the period bounds, unlike the
													// one used by the next branch.
													List<String> picList = rzprModelChartService.getModelForecatStationChart(picTypeStr, (String) model, (String) domain, picTypeInfo.getString("times"), stations, picTypeInfo.getInt("periodStart"), picTypeInfo.getInt("periodEnd"));
													if (picList != null && picList.size() > 0) {
														for (String pic : picList) {
															byte[] bb = RzprCommonBean.dataFrameEncode(pic);
															if (bb == null) {
																continue;
															}
															IoBuffer picBuffer = IoBuffer.allocate(bb.length);
															picBuffer.put(bb);
															picBuffer.flip();
															session.write(picBuffer.duplicate());
															picBuffer.free();
														}
													}
												}
											}
										}
									} else if (("0C".equals(picTypeStr) || "06".equals(picTypeStr) || ('3' == picTypeStrs[0] && ('F' <= picTypeStrs[1] && 'M' >= picTypeStrs[1])) || "4L".equals(picTypeStr) || "4M".equals(picTypeStr))) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										JSONArray models = picTypeInfo.getJSONArray("modelType");
										JSONArray domains = picTypeInfo.getJSONArray("domain");
										JSONArray stationArray = picTypeInfo.getJSONArray("stations");
										if (models != null && models.size() > 0 && domains != null && domains.size() > 0 && stationArray != null && stationArray.size() > 0) {
											String[] stations = new String[stationArray.size()];
											for (int i = 0; i < stationArray.size(); i++) {
												stations[i] = stationArray.getString(i);
											}
											for (Object model : models) {
												for (Object domain : domains) {
													List<String> picList = rzprModelChartService.getModelForecatStationChart(picTypeStr, (String) model, (String) domain, picTypeInfo.getString("times"), stations);
													if (picList != null && picList.size() > 0) {
														for (String pic : picList) {
															byte[] bb = RzprCommonBean.dataFrameEncode(pic);
															if (bb == null) {
																continue;
															}
															IoBuffer picBuffer = IoBuffer.allocate(bb.length);
															picBuffer.put(bb);
															picBuffer.flip();
															session.write(picBuffer.duplicate());
															picBuffer.free();
														}
													}
												}
											}
										}
									} else if ('3' == picTypeStrs[0] && ('P' <= picTypeStrs[1] && 'U' >= picTypeStrs[1])) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										JSONArray models = picTypeInfo.getJSONArray("modelType");
										JSONArray domains = picTypeInfo.getJSONArray("domain");
										if (models != null && models.size() > 0 && domains != null && domains.size() > 0) {
											for (Object model : models) {
												for (Object domain : domains) {
													List<String> picList = rzprModelChartService.getQushiChart(picTypeStr, (String) model, (String) domain, picTypeInfo.getString("times"));
													if (picList != null && picList.size() > 0) {
														for (String pic : picList) {
															byte[] bb = RzprCommonBean.dataFrameEncode(pic);
															if (bb == null) {
																continue;
															}
															IoBuffer picBuffer = IoBuffer.allocate(bb.length);
															picBuffer.put(bb);
															picBuffer.flip();
															session.write(picBuffer.duplicate());
															picBuffer.free();
														}
													}
												}
											}
										}
									} else if ("4N".equals(picTypeStr) || "4O".equals(picTypeStr)) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										JSONArray domains = picTypeInfo.getJSONArray("domain");
										JSONArray stationArray = picTypeInfo.getJSONArray("stations");
										if (domains != null && domains.size() > 0 && stationArray != null && stationArray.size() > 0) {
											String[] stations = new String[stationArray.size()];
											for (int i = 0; i < stationArray.size(); i++) {
												stations[i] = stationArray.getString(i);
											}
											for (Object domain : domains) {
												List<String> picList = rzprModelChartService.getMCEFChart(picTypeStr, (String) domain, picTypeInfo.getString("times"), stations);
												if (picList != null && picList.size() > 0) {
													for (String pic : picList) {
														byte[] bb = RzprCommonBean.dataFrameEncode(pic);
														if (bb == null) {
															continue;
														}
														IoBuffer picBuffer = IoBuffer.allocate(bb.length);
														picBuffer.put(bb);
														picBuffer.flip();
														session.write(picBuffer.duplicate());
														picBuffer.free();
													}
												}
											}
										}
									} else if (('4' == picTypeStrs[0] && ('P' <= picTypeStrs[1] && 'U' >= picTypeStrs[1])) || "3V".equals(picType) || "3Z".equals(picType) || "43".equals(picType) || "47".equals(picType)|| "4B".equals(picType)|| "4F".equals(picType)) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										JSONArray models = picTypeInfo.getJSONArray("modelType");
										JSONArray domains = picTypeInfo.getJSONArray("domain");
										JSONArray timesRange = picTypeInfo.getJSONArray("timesRange");
										// A timesRange without exactly two entries sends nothing
										// for this code, even when models and domains are present.
										if (timesRange != null && timesRange.size() == 2) {
											if (models != null && models.size() > 0 && domains != null && domains.size() > 0) {
												for (Object model : models) {
													for (Object domain : domains) {
														List<String> picList = rzprModelChartService.getOptInterChart(picTypeStr, (String) model, (String) domain, timesRange.getString(0), timesRange.getString(1));
														if (picList != null && picList.size() > 0) {
															for (String pic : picList) {
																byte[] bb = RzprCommonBean.dataFrameEncode(pic);
																if (bb == null) {
																	continue;
																}
																IoBuffer picBuffer = IoBuffer.allocate(bb.length);
																picBuffer.put(bb);
																picBuffer.flip();
																session.write(picBuffer.duplicate());
																picBuffer.free();
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				} else if ("tree".equals(requestObj.getString("type"))) {
					String tree = rzprTreeService.getTree("root");
					byte[] bb = RzprCommonBean.dataFrameEncode(tree);
					if (bb != null) {
						IoBuffer picBuffer = IoBuffer.allocate(bb.length);
						picBuffer.put(bb);
						picBuffer.flip();
						session.write(picBuffer.duplicate());
						picBuffer.free();
					}
				} else if ("childrenNode".equals(requestObj.getString("type"))) {
					// The client's "nodeId" is passed unchanged to the same getTree call that
					// "tree" uses with "root".
					String nodeId = requestObj.getString("nodeId");
					String children = rzprTreeService.getTree(nodeId);
					byte[] bb = RzprCommonBean.dataFrameEncode(children);
					if (bb != null) {
						IoBuffer picBuffer = IoBuffer.allocate(bb.length);
						picBuffer.put(bb);
						picBuffer.flip();
						session.write(picBuffer.duplicate());
						picBuffer.free();
					}
				} else if ("picInfo".equals(requestObj.getString("type"))) {
				} else if ("picURL".equals(requestObj.getString("type"))) {
					JSONArray picTypes = requestObj.getJSONArray("picType");
					if (picTypes != null && picTypes.size() > 0) {
						for (Object picType : picTypes) {
							if (picType != null) {
								String picTypeStr = (String) picType;
								if (picTypeStr.length() == 2) {
									char[] picTypeStrs = picTypeStr.toCharArray();
									// The order and sets differ from "picContent". The '3' test
									// here is one code-point range from '0' to 'E', and "4J",
									// "4K", "3N", "3O", "4N", "4O", 4P-4U and the getOptInterChart
									// extras match no branch and are skipped.
									if (('0' == picTypeStrs[0] && (('0' <= picTypeStrs[1] && '5' >= picTypeStrs[1]) || ('8' <= picTypeStrs[1] && '9' >= picTypeStrs[1]) || ('A' <= picTypeStrs[1] && 'B' >= picTypeStrs[1]))) || ('3' == picTypeStrs[0] && ('0' <= picTypeStrs[1] && 'E' >= picTypeStrs[1])) || ('4' == picTypeStrs[0] && ('V' <= picTypeStrs[1] && 'Z' >= picTypeStrs[1])) || ('5' == picTypeStrs[0] && ('0' <= picTypeStrs[1] && '2' >= picTypeStrs[1]))) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										JSONArray models = picTypeInfo.getJSONArray("modelType");
										JSONArray domains = picTypeInfo.getJSONArray("domain");
										if (models != null && models.size() > 0 && domains != null && domains.size() > 0) {
											for (Object model : models) {
												for (Object domain : domains) {
													// The arguments match the "picContent" area branch;
													// only the service differs.
													List<String> picList = rzprModelChartURLService.getModelForecatChart(picTypeStr, (String) model, (String) domain, picTypeInfo.getString("times"), picTypeInfo.getInt("periodStart"), picTypeInfo.getInt("periodEnd"));
													if (picList != null && picList.size() > 0) {
														for (String pic : picList) {
															byte[] bb = RzprCommonBean.dataFrameEncode(pic);
															if (bb == null) {
																continue;
															}
															IoBuffer picBuffer = IoBuffer.allocate(bb.length);
															picBuffer.put(bb);
															picBuffer.flip();
															session.write(picBuffer.duplicate());
															picBuffer.free();
														}
													}
												}
											}
										}
									} else if ('3' == picTypeStrs[0] && ('P' <= picTypeStrs[1] && 'U' >= picTypeStrs[1])) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										JSONArray models = picTypeInfo.getJSONArray("modelType");
										JSONArray domains = picTypeInfo.getJSONArray("domain");
										if (models != null && models.size() > 0 && domains != null && domains.size() > 0) {
											for (Object model : models) {
												for (Object domain : domains) {
													List<String> picList = rzprModelChartURLService.getQushiChart(picTypeStr, (String) model, (String) domain, picTypeInfo.getString("times"));
													if (picList != null && picList.size() > 0) {
														for (String pic : picList) {
															byte[] bb = RzprCommonBean.dataFrameEncode(pic);
															if (bb == null) {
																continue;
															}
															IoBuffer picBuffer = IoBuffer.allocate(bb.length);
															picBuffer.put(bb);
															picBuffer.flip();
															session.write(picBuffer.duplicate());
															picBuffer.free();
														}
													}
												}
											}
										}
									} else if ("07".equals(picTypeStr)) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										JSONArray models = picTypeInfo.getJSONArray("modelType");
										JSONArray domains = picTypeInfo.getJSONArray("domain");
										JSONArray stationArray = picTypeInfo.getJSONArray("stations");
										if (models != null && models.size() > 0 && domains != null && domains.size() > 0 && stationArray != null && stationArray.size() > 0) {
											String[] stations = new String[stationArray.size()];
											for (int i = 0; i < stationArray.size(); i++) {
												stations[i] = stationArray.getString(i);
											}
											for (Object model : models) {
												for (Object domain : domains) {
													List<String> picList = rzprModelChartURLService.getModelForecatStationChart(picTypeStr, (String) model, (String) domain, picTypeInfo.getString("times"), stations, picTypeInfo.getInt("periodStart"), picTypeInfo.getInt("periodEnd"));
													if (picList != null && picList.size() > 0) {
														for (String pic : picList) {
															byte[] bb = RzprCommonBean.dataFrameEncode(pic);
															if (bb == null) {
																continue;
															}
															IoBuffer picBuffer = IoBuffer.allocate(bb.length);
															picBuffer.put(bb);
															picBuffer.flip();
															session.write(picBuffer.duplicate());
															picBuffer.free();
														}
													}
												}
											}
										}
									} else if ("0C".equals(picTypeStr) || "06".equals(picTypeStr) || ('3' == picTypeStrs[0] && ('F' <= picTypeStrs[1] && 'M' >= picTypeStrs[1])) || "4L".equals(picTypeStr) || "4M".equals(picTypeStr)) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										JSONArray models = picTypeInfo.getJSONArray("modelType");
										JSONArray domains = picTypeInfo.getJSONArray("domain");
										JSONArray stationArray = picTypeInfo.getJSONArray("stations");
										if (models != null && models.size() > 0 && domains != null && domains.size() > 0 && stationArray != null && stationArray.size() > 0) {
											String[] stations = new String[stationArray.size()];
											for (int i = 0; i < stationArray.size(); i++) {
												stations[i] = stationArray.getString(i);
											}
											for (Object model : models) {
												for (Object domain : domains) {
													List<String> picList = rzprModelChartURLService.getModelForecatStationChart(picTypeStr, (String) model, (String) domain, picTypeInfo.getString("times"), stations);
													if (picList != null && picList.size() > 0) {
														for (String pic : picList) {
															byte[] bb = RzprCommonBean.dataFrameEncode(pic);
															if (bb == null) {
																continue;
															}
															IoBuffer picBuffer = IoBuffer.allocate(bb.length);
															picBuffer.put(bb);
															picBuffer.flip();
															session.write(picBuffer.duplicate());
															picBuffer.free();
														}
													}
												}
											}
										}
									} else if ('9' == picTypeStrs[0] || 'A' == picTypeStrs[0] || 'B' == picTypeStrs[0]) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										JSONArray timesRange = picTypeInfo.getJSONArray("timesRange");
										if (timesRange != null && timesRange.size() == 2) {
											List<String> picList = rzprModelChartURLService.getMeteorologicalCenterLive(picTypeStr, timesRange.getString(0), timesRange.getString(1));
											if (picList != null && picList.size() > 0) {
												for (String pic : picList) {
													byte[] bb = RzprCommonBean.dataFrameEncode(pic);
													if (bb == null) {
														continue;
													}
													IoBuffer picBuffer = IoBuffer.allocate(bb.length);
													picBuffer.put(bb);
													picBuffer.flip();
													session.write(picBuffer.duplicate());
													picBuffer.free();
												}
											}
										}
									} else if ('C' == picTypeStrs[0] || 'D' == picTypeStrs[0] || 'E' == picTypeStrs[0]) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										List<String> picList = rzprModelChartURLService.getDownloadForecastLive(picTypeStr, picTypeInfo.getString("times"), picTypeInfo.getInt("periodStart"), picTypeInfo.getInt("periodEnd"));
										if (picList != null && picList.size() > 0) {
											for (String pic : picList) {
												byte[] bb = RzprCommonBean.dataFrameEncode(pic);
												if (bb == null) {
													continue;
												}
												IoBuffer picBuffer = IoBuffer.allocate(bb.length);
												picBuffer.put(bb);
												picBuffer.flip();
												session.write(picBuffer.duplicate());
												picBuffer.free();
											}
										}
									}
								}
							}
						}
					}
				} else if ("cutPicURL".equals(requestObj.getString("type"))) {
					// Only one code family is served; every other two-character code is ignored
					// without error.
					JSONArray picTypes = requestObj.getJSONArray("picType");
					if (picTypes != null && picTypes.size() > 0) {
						for (Object picType : picTypes) {
							if (picType != null) {
								String picTypeStr = (String) picType;
								if (picTypeStr.length() == 2) {
									char[] picTypeStrs = picTypeStr.toCharArray();
									if (('0' == picTypeStrs[0] && (('0' <= picTypeStrs[1] && '5' >= picTypeStrs[1]) || ('8' <= picTypeStrs[1] && '9' >= picTypeStrs[1]) || ('A' <= picTypeStrs[1] && 'B' >= picTypeStrs[1]))) || ('3' == picTypeStrs[0] && ('0' <= picTypeStrs[1] && 'E' >= picTypeStrs[1])) || ('4' == picTypeStrs[0] && ('V' <= picTypeStrs[1] && 'Z' >= picTypeStrs[1]))|| ('5' == picTypeStrs[0] && ('0' <= picTypeStrs[1] && '2' >= picTypeStrs[1]))) {
										JSONObject picTypeInfo = requestObj.getJSONObject(picTypeStr);
										JSONArray models = picTypeInfo.getJSONArray("modelType");
										JSONArray domains = picTypeInfo.getJSONArray("domain");
										if (models != null && models.size() > 0 && domains != null && domains.size() > 0) {
											for (Object model : models) {
												for (Object domain : domains) {
													// The top-level "id" is read on every call, so a
													// request without it fails on the first match and
													// the session closes at once.
													List<String> picList = rzprModelChartCutURLService.getModelForecatChart(picTypeStr, (String) model, (String) domain, picTypeInfo.getString("times"), requestObj.getString("id"), picTypeInfo.getInt("periodStart"), picTypeInfo.getInt("periodEnd"));
													if (picList != null && picList.size() > 0) {
														for (String pic : picList) {
															byte[] bb = RzprCommonBean.dataFrameEncode(pic);
															if (bb == null) {
																continue;
															}
															IoBuffer picBuffer = IoBuffer.allocate(bb.length);
															picBuffer.put(bb);
															picBuffer.flip();
															session.write(picBuffer.duplicate());
															picBuffer.free();
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// Reached after every handled request, whatever its type. Closing with false lets
			// queued writes flush first, so each connection answers one message and then ends.
			session.close(false);
		} catch (Exception e) {
			// The failure is printed to standard error, then the session is closed with true,
			// which does not wait for frames already queued. Any error from closing is ignored.
			e.printStackTrace();
			try {
				session.close(true);
			} catch (Exception e1) {
			}
		}
	}

	@Override
	public void messageSent(IoSession session, Object message) throws Exception {

	}

	/**
	 * Called when the peer stops sending. The session is closed at once, and any exception from
	 * the close is discarded.
	 */
	@Override
	public void inputClosed(IoSession session) throws Exception {
		try {
			session.close(true);
		} catch (Exception e) {

		}
	}

}
