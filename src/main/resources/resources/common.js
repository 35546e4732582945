// Funzioni comuni: Java le chiama dopo aver impostato window.java; nessuna chiamata a java.* al caricamento
function $(id) { return document.getElementById(id); }
function showError(m) { $('error').textContent = m || ''; if (m) $('info').textContent = ''; }
function showInfo(m) { $('info').textContent = m || ''; if (m) $('error').textContent = ''; }
// testi degli elementi con data-l presi dalla mappa lingua
function applyLang(L) {
  document.querySelectorAll('[data-l]').forEach(function (e) { if (L[e.dataset.l]) e.textContent = L[e.dataset.l].trim(); });
}
// tour guidato: keys = chiavi dei testi in L, sel = elemento da evidenziare per ogni passo
function tour(L, keys, sel, onEnd) {
  var box = $('tour'), i = 0;
  if (!box) {
    box = document.createElement('div');
    box.id = 'tour'; box.className = 'card';
    box.innerHTML = '<div id="tourText"></div><div class="row"><button id="tourPrev"></button>' +
      '<button id="tourNext"></button><button id="tourSkip" class="link"></button></div>';
    document.body.appendChild(box);
  }
  function hl(on) { var e = sel[i] && document.querySelector(sel[i]); if (e) e.classList.toggle('hl', on); }
  function end(done) { hl(false); box.hidden = true; if (done && onEnd) onEnd(); }
  function show() {
    $('tourText').innerHTML = L[keys[i]] || '';
    $('tourPrev').disabled = i == 0;
    $('tourNext').textContent = ((i == keys.length - 1 ? L.fine : L.avanti) || (i == keys.length - 1 ? 'Fine' : 'Avanti')).trim();
    hl(true);
  }
  $('tourPrev').textContent = (L.indietro || 'Indietro').trim();
  $('tourSkip').textContent = (L.salta || 'Esci').trim();
  $('tourPrev').onclick = function () { hl(false); i--; show(); };
  $('tourNext').onclick = function () { hl(false); if (++i >= keys.length) { i--; end(true); } else show(); };
  $('tourSkip').onclick = function () { end(false); };
  document.querySelectorAll('.hl').forEach(function (e) { e.classList.remove('hl'); });
  box.hidden = false; show();
}
// dPro: consiglio sul cliente scelto, solo se Excel non e' gia' aperto
function consigliaCliente(metodo) {
  var v = $('clienti').value;
  if (!v) { showError('Selezionare un cliente'); return; }
  if (java.controlloExcelAperto()) showError("Excel gia' aperto: " + java.getFileStatus());
  else java[metodo](v);
}
